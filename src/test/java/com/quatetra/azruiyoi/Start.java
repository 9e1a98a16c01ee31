package com.quatetra.azruiyoi;

import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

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
import java.io.InputStreamReader;
import java.util.Map;

/**
 * The start: launches the manifest's launcher activity under Robolectric, then reads lines from standard input
 * until it ends: "<channel> <method> <JSON arguments>" is a Dart-side call; "intent <action> <JSON extras>" hands
 * the running activity a new intent; "background" and "foreground" leave the app and come back to it; "grant
 * <permission>" is the user granting it. It prints each reply and each message the native side sends towards
 * Dart. Robolectric runs only under JUnit, so main runs this class through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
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
        FlutterActivity activity = AndroidSide.launch(launcher).get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (DartExecutor.Message message : dart.messagesToDart()) print(message);
        dart.setDartListener(Start::print);
        System.out.println("started " + name);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].equals("background")) AndroidSide.background();
            else if (parts[0].equals("foreground")) AndroidSide.foreground();
            else if (parts.length < 2) continue;
            else if (parts[0].equals("grant")) AndroidSide.grant(parts[1]);
            else if (parts[0].equals("intent")) AndroidSide.newIntent(intent(parts[1], parts.length == 3 ? parts[2] : "{}"));
            else {
                Object arguments = parts.length == 3 ? DartSide.fromJson(new JSONTokener(parts[2]).nextValue()) : null;
                DartExecutor.Reply reply = DartSide.call(dart, parts[0], parts[1], arguments);
                System.out.println("reply: " + (reply.done ? reply.kind + " " + DartSide.toJson(reply.value) + (reply.errorCode != null ? " " + reply.errorCode + " " + reply.errorMessage : "") : "none within 10 s"));
            }
        }
    }

    private static void print(DartExecutor.Message message) {
        System.out.println("to dart: " + message.channel + " " + message.method + " " + DartSide.toJson(message.arguments));
    }

    /** An intent with the action and the extras (strings, numbers, booleans) the line gives. */
    private static Intent intent(String action, String extrasJson) throws Exception {
        Map<?, ?> extras = (Map<?, ?>) DartSide.fromJson(new JSONObject(extrasJson));
        return new Intent(action).putExtras(com.ryanheise.audioservice.AudioServicePlugin.mapToBundle(extras));
    }
}
