package com.quatetra.azruiyoi;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: launches the manifest's launcher activity under Robolectric (with the launcher intent, or as a cold
 * start with the action and JSON extras its arguments give), then reads lines from standard input until it ends:
 * "<channel> <method> <JSON arguments>" is a Dart-side call; "intent <action> <JSON extras>" hands the running
 * activity a new intent; "background" and "foreground" leave the app and come back to it; "grant <permission>"
 * is the user granting it; "result <resultCode> <JSON>" answers the screen the app opened last for a result;
 * "write <path> <bytes>" writes a file under the app's data directory; "wait <milliseconds>" lets time pass. It
 * prints each reply (one that comes after its wait, when it comes) and each message the native side sends
 * towards Dart. "location", "network", "app", "session", "health" and "bluetooth", each with JSON, give the world
 * around the device (AndroidSide). The user's hands: "screen" prints what is shown; "tap" and "longpress" (at
 * "<x> <y>" or on a view's text), "back" and "notification <n> [<action title>]" act on it; "shortcut <id>",
 * "widget add <provider>" and "widget tap <id>" act on the launcher. Robolectric runs only under JUnit, so main
 * runs this class through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** A call whose reply had not come when its wait ended. */
    private static final class Late {
        final String channel;
        final String method;
        final DartExecutor.Reply reply;

        Late(String channel, String method, DartExecutor.Reply reply) {
            this.channel = channel;
            this.method = method;
            this.reply = reply;
        }
    }

    private final List<Late> late = new ArrayList<>();

    public static void main(String[] args) {
        // Robolectric loads this class anew in its sandbox, so the launch intent's action and extras pass as properties.
        if (args.length > 0) System.setProperty("start.action", args[0]);
        if (args.length > 1) System.setProperty("start.extras", args[1]);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = launch.getComponent().getClassName();
        Class<? extends FlutterActivity> launcher = Class.forName(name).asSubclass(FlutterActivity.class);
        String action = System.getProperty("start.action");
        Intent coldStart = action == null ? null
                : intent(action, System.getProperty("start.extras", "{}")).setComponent(launch.getComponent());
        FlutterActivity activity = AndroidSide.launch(launcher, coldStart).get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (DartExecutor.Message message : dart.messagesToDart()) print(message);
        dart.setDartListener(Start::print);
        System.out.println("started " + name);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].equals("background")) AndroidSide.background();
            else if (parts[0].equals("foreground")) AndroidSide.foreground();
            else if (parts[0].equals("screen")) System.out.print(AndroidSide.screen());
            else if (parts[0].equals("back")) AndroidSide.back();
            else if (parts.length < 2) continue;
            else if (parts[0].equals("tap") || parts[0].equals("longpress") || parts[0].equals("notification")) hand(parts[0], line.trim().split("\\s+", 2)[1]);
            else if (parts[0].equals("grant")) AndroidSide.grant(parts[1]);
            else if (parts[0].equals("intent")) AndroidSide.newIntent(intent(parts[1], parts.length == 3 ? parts[2] : "{}"));
            else if (parts[0].equals("result")) {
                try {
                    result(Integer.parseInt(parts[1]), new JSONObject(parts.length == 3 ? parts[2] : "{}"));
                } catch (IllegalStateException e) {
                    System.out.println("no result: " + e.getMessage());
                }
            }
            else if (parts[0].equals("write")) System.out.println("wrote " + DartSide.write(parts[1], (byte[]) DartSide.fromJson(new JSONObject(parts[2]))));
            else if (parts[0].equals("wait")) DartSide.waitFor(Long.parseLong(parts[1]));
            else if (WORLD.contains(parts[0])) world(parts[0], DartSide.fromJson(new JSONTokener(line.trim().substring(parts[0].length())).nextValue()));
            else if (parts[0].equals("shortcut") || parts[0].equals("widget")) {
                try {
                    if (parts[0].equals("shortcut")) AndroidSide.shortcut(parts[1]);
                    else if (parts[1].equals("add") && parts.length == 3) System.out.println("widget bound: " + AndroidSide.widgetAdd(parts[2]));
                    else if (parts[1].equals("tap") && parts.length == 3) AndroidSide.widgetTap(Integer.parseInt(parts[2]));
                } catch (IllegalArgumentException e) {
                    System.out.println("no such " + parts[0] + ": " + e.getMessage());
                }
            }
            else {
                Object arguments = parts.length == 3 ? DartSide.fromJson(new JSONTokener(parts[2]).nextValue()) : null;
                DartExecutor.Reply reply = DartSide.call(dart, parts[0], parts[1], arguments);
                System.out.println("reply: " + (reply.done ? answer(reply) : "none within 10 s"));
                if (!reply.done) late.add(new Late(parts[0], parts[1], reply));
            }
            for (Iterator<Late> it = late.iterator(); it.hasNext(); ) {
                Late call = it.next();
                if (!call.reply.done) continue;
                it.remove();
                System.out.println("late reply: " + call.channel + " " + call.method + " " + answer(call.reply));
            }
        }
    }

    /**
     * The lines that give the world around the device: its position, its network, other apps, their media sessions
     * and health records, and its Bluetooth.
     */
    private static final List<String> WORLD = List.of("location", "network", "app", "session", "health", "bluetooth");

    @SuppressWarnings("unchecked")
    private static void world(String line, Object json) throws Exception {
        if (line.equals("location")) AndroidSide.location((Map<?, ?>) json);
        else if (line.equals("network")) AndroidSide.network((Map<?, ?>) json);
        else if (line.equals("app")) AndroidSide.app((Map<?, ?>) json);
        else if (line.equals("session")) AndroidSide.session((Map<String, Object>) json);
        else if (line.equals("bluetooth")) AndroidSide.bluetooth((Map<String, Object>) json);
        else AndroidSide.health((List<?>) json);
    }

    /**
     * The user's finger: "tap" or "longpress" at "<x> <y>" or on the shown view with that text or description;
     * "notification <n> [<action title>]" taps a shown notification or its action. What is not shown is said.
     */
    private static void hand(String act, String rest) {
        String[] words = rest.split("\\s+", 2);
        try {
            if (act.equals("notification")) AndroidSide.notification(Integer.parseInt(words[0]), words.length == 2 ? words[1] : null);
            else if (!rest.matches("-?[\\d.]+\\s+-?[\\d.]+")) {
                if (act.equals("tap")) AndroidSide.tap(rest);
                else AndroidSide.longPress(rest);
            } else if (act.equals("tap")) AndroidSide.tap(Float.parseFloat(words[0]), Float.parseFloat(words[1]));
            else AndroidSide.longPress(Float.parseFloat(words[0]), Float.parseFloat(words[1]));
        } catch (IllegalStateException e) {
            System.out.println((act.equals("notification") ? "no notification: " : "no view: ") + e.getMessage());
        }
    }

    private static String answer(DartExecutor.Reply reply) {
        return reply.kind + " " + DartSide.toJson(reply.value) + (reply.errorCode != null ? " " + reply.errorCode + " " + reply.errorMessage : "");
    }

    /**
     * The user's answer to the screen the app opened: JSON gives the returned intent's data (a URI), clip (URIs)
     * and extras; output (bytes) is what the answering app writes to the request's output URI. Nothing given
     * returns no intent.
     */
    private static void result(int resultCode, JSONObject json) throws Exception {
        Intent data = null;
        if (json.has("data") || json.has("clip") || json.has("extras")) {
            data = json.has("extras") ? intent(null, json.getJSONObject("extras").toString()) : new Intent();
            if (json.has("data")) data.setData(uri(json.get("data")));
            JSONArray clip = json.optJSONArray("clip");
            for (int i = 0; clip != null && i < clip.length(); i++) {
                ClipData.Item item = new ClipData.Item(uri(clip.get(i)));
                if (data.getClipData() == null) data.setClipData(new ClipData(null, new String[0], item));
                else data.getClipData().addItem(item);
            }
        }
        AndroidSide.result(resultCode, data, json.has("output") ? (byte[]) DartSide.fromJson(json.get("output")) : null);
    }

    /** A URI as the line gives it, or a file's URI for a path ({"$path": ...} under the app's data directory). */
    private static Uri uri(Object json) {
        String value = (String) DartSide.fromJson(json);
        return value.startsWith("/") ? Uri.fromFile(new File(value)) : Uri.parse(value);
    }

    private static void print(DartExecutor.Message message) {
        System.out.println("to dart: " + message.channel + " " + message.method + " " + DartSide.toJson(message.arguments));
    }

    /** An intent with the action and the extras (strings, numbers, booleans, lists) the line gives. */
    private static Intent intent(String action, String extrasJson) throws Exception {
        Map<?, ?> extras = (Map<?, ?>) DartSide.fromJson(new JSONObject(extrasJson));
        Intent intent = new Intent(action).putExtras(com.ryanheise.audioservice.AudioServicePlugin.mapToBundle(extras));
        // A list is an array: of strings (permission names) or of numbers (their grant results).
        for (Map.Entry<?, ?> extra : extras.entrySet()) {
            if (!(extra.getValue() instanceof List)) continue;
            List<?> list = (List<?>) extra.getValue();
            if (list.stream().allMatch(String.class::isInstance)) intent.putExtra((String) extra.getKey(), list.toArray(new String[0]));
            else intent.putExtra((String) extra.getKey(), list.stream().mapToInt(value -> ((Number) value).intValue()).toArray());
        }
        return intent;
    }
}
