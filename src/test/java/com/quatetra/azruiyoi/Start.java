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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: launches the manifest's launcher activity under Robolectric, then reads Dart-side calls from
 * standard input, one a line, "<channel> <method> <JSON arguments>", and prints each reply and each message
 * the native side sends towards Dart. Robolectric runs only under JUnit, so main runs this class through it.
 */
@RunWith(RobolectricTestRunner.class)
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
        FlutterActivity activity = Robolectric.buildActivity(launcher).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (DartExecutor.Message message : dart.messagesToDart()) System.out.println("to dart: " + message);
        dart.setDartListener(message -> System.out.println("to dart: " + message));
        System.out.println("started " + name);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) continue;
            Object arguments = parts.length == 3 ? DartSide.fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            DartExecutor.Reply reply = DartSide.call(dart, parts[0], parts[1], arguments);
            System.out.println("reply: " + (reply.done ? reply.kind + " " + JSONObject.wrap(reply.value) + (reply.errorCode != null ? " " + reply.errorCode + " " + reply.errorMessage : "") : "none within 10 s"));
        }
    }
}
