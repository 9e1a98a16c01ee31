package com.quatetra.azruiyoi;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity started under Robolectric as the launcher starts it, with the Dart side of its engine. */
public final class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;

    public AppHarness() {
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Each Robolectric test runs as a new process with a new Application, but the sandbox keeps
     * statics between tests: EnginePreloader would hand this test the previous test's engine, whose
     * plugins still hold handlers bound to the old Application. Dropping it starts MainActivity as
     * in a new process (a test that recreates the activity uses controller.recreate() instead).
     */
    private static void newProcess() {
        try {
            java.lang.reflect.Field engine = engine.EnginePreloader.class.getDeclaredField("engine");
            engine.setAccessible(true);
            engine.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A call from the Dart side, answered once the handler replies (the main looper runs meanwhile). */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        return DartSide.call(dart, channel, method, arguments);
    }
}
