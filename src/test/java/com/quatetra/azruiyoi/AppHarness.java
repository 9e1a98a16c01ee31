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
        freshProcessEngine();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Each Robolectric test is a new process with a new Application, but EnginePreloader's engine is
     * a JVM static: without this the second test's MainActivity would get an engine whose plugins
     * hold the first test's Application (and fail unregistering its receivers there).
     */
    private static void freshProcessEngine() {
        try {
            java.lang.reflect.Field field = engine.EnginePreloader.class.getDeclaredField("engine");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call from the Dart side, answered once the handler replies (the main looper runs meanwhile). */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        return DartSide.call(dart, channel, method, arguments);
    }
}
