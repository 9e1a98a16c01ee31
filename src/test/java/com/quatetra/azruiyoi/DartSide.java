package com.quatetra.azruiyoi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Dart side as the start and the tests drive it: a call, then the main looper runs and its clock moves on
 * (coroutine delays, postDelayed) until the reply comes, while Android plays its part (AndroidSide); a wait, in
 * which time passes the same way; and files it writes itself (dart:io) under the app's data directory.
 */
public final class DartSide {
    /** The JSON form of a Dart Uint8List (byte[] here): {"$bytes": "<base64>"}. */
    public static final String BYTES = "$bytes";
    /** The JSON form of the absolute path of a file under the app's data directory: {"$path": "<relative path>"}. */
    public static final String PATH = "$path";

    private DartSide() {}

    public static DartExecutor.Reply call(DartExecutor dart, String channel, String method, Object arguments) {
        AndroidSide.play();
        DartExecutor.Reply reply = dart.dartCall(channel, method, arguments);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!reply.done && System.currentTimeMillis() < deadline) {
            step(50);
        }
        AndroidSide.settle();
        return reply;
    }

    /**
     * Time passes: the main looper runs and its clock moves on by the given milliseconds, as while a reply is
     * awaited, and real time passes along with it, so work on the app's own threads gets done meanwhile.
     */
    public static void waitFor(long millis) {
        long start = System.currentTimeMillis();
        for (long passed = 0; passed < millis; passed += 50) {
            step(Math.min(50, millis - passed));
            sleep(start + Math.min(passed + 50, millis) - System.currentTimeMillis());
        }
        AndroidSide.settle();
    }

    private static void sleep(long millis) {
        try {
            if (millis > 0) Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The clock moves on by the given milliseconds, stopping at each time a task the app posted on one of its own
     * threads comes due, which that thread runs (posting the next) before the clock moves on, as on a device.
     */
    private static void step(long millis) {
        Looper main = Looper.getMainLooper();
        long end = SystemClock.uptimeMillis() + millis;
        for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
            long next = end;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper == main || (boolean) ReflectionHelpers.getField(looper.getQueue(), "mQuitting")) continue;
                // The thread first finishes what it is running and what has come due, so its next post is seen.
                shadowOf(looper).idle();
                long due = shadowOf(looper).getNextScheduledTaskTime().toMillis();
                if (due > now) next = Math.min(next, due);
            }
            shadowOf(main).idleFor(Duration.ofMillis(next - now));
        }
        AndroidSide.play();
        sleep(2);
    }

    /** A file under the app's data directory, by its relative path. */
    public static File dataFile(String path) {
        return new File(RuntimeEnvironment.getApplication().getDataDir(), path);
    }

    /** The Dart side writes a file under the app's data directory itself, making its folders. */
    public static File write(String path, byte[] bytes) throws IOException {
        File file = dataFile(path);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The bytes of a RIFF/WAVE file of 16-bit mono PCM, as a recorder writes one. */
    public static byte[] wav(int sampleRate, short[] samples) {
        ByteBuffer file = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        file.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
            .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2)
            .asShortBuffer().put(samples);
        return file.array();
    }

    /** JSON text to what the Dart side's standard codec hands over: maps, lists, strings, numbers, booleans, null, bytes. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.opt(BYTES) instanceof String) return Base64.getDecoder().decode(object.optString(BYTES));
            if (object.length() == 1 && object.opt(PATH) instanceof String) return dataFile(object.optString(PATH)).getAbsolutePath();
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
