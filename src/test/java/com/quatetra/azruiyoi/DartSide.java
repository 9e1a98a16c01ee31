package com.quatetra.azruiyoi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Dart side as the start and the tests drive it: a call, then the main looper runs and its clock moves on
 * (coroutine delays, postDelayed) until the reply comes, while Android plays its part (AndroidSide).
 */
public final class DartSide {
    /** The JSON form of a Dart Uint8List (byte[] here): {"$bytes": "<base64>"}. */
    public static final String BYTES = "$bytes";

    private DartSide() {}

    public static DartExecutor.Reply call(DartExecutor dart, String channel, String method, Object arguments) {
        AndroidSide.play();
        DartExecutor.Reply reply = dart.dartCall(channel, method, arguments);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!reply.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AndroidSide.play();
            if (!reply.done) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        AndroidSide.settle();
        return reply;
    }

    /** JSON text to what the Dart side's standard codec hands over: maps, lists, strings, numbers, booleans, null, bytes. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.opt(BYTES) instanceof String) return Base64.getDecoder().decode(object.optString(BYTES));
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** What the native side hands the Dart side, as JSON text: byte[] in the {"$bytes": ...} form. */
    public static String toJson(Object value) {
        Object json = jsonValue(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    private static Object jsonValue(Object value) {
        if (value instanceof byte[]) return new JSONObject(Map.of(BYTES, Base64.getEncoder().encodeToString((byte[]) value)));
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), jsonValue(entry.getValue()));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) array.put(jsonValue(item));
            return array;
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped != null ? wrapped : String.valueOf(value);
    }
}
