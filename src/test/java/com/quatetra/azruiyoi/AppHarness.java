package com.quatetra.azruiyoi;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity started under Robolectric as the launcher starts it, with the Dart side of its engine. */
public final class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;

    private static android.app.Application engineApplication;

    public AppHarness() {
        // EnginePreloader keeps its engine for the process; Robolectric gives each test a new
        // Application, so a new test starts with a new engine, as a new process would.
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        if (engineApplication != application) {
            try {
                java.lang.reflect.Field cached = engine.EnginePreloader.class.getDeclaredField("engine");
                cached.setAccessible(true);
                cached.set(null, null);
                // FileProvider caches each authority's roots for the process; the new
                // Application has other directories.
                java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((java.util.Map<?, ?>) roots.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            engineApplication = application;
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /** A call from the Dart side, answered once the handler replies (the main looper runs meanwhile). */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        return DartSide.call(dart, channel, method, arguments);
    }
}
