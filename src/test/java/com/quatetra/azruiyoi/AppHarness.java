package com.quatetra.azruiyoi;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity started under Robolectric as the launcher starts it, with the Dart side of its engine. */
public final class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;

    public AppHarness() {
        FreshProcess.start();
        InstalledApp.install(RuntimeEnvironment.getApplication());
        FreshProcess.clearFileProviderRoots();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /** A call from the Dart side, answered once the handler replies (the main looper runs meanwhile). */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        return DartSide.call(dart, channel, method, arguments);
    }
}
