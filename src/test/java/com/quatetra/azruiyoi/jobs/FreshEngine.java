package com.quatetra.azruiyoi.jobs;

import engine.EnginePreloader;

import java.lang.reflect.Field;

/**
 * EnginePreloader keeps one engine per process, and Robolectric keeps one process (sandbox) for
 * many tests. Dropping the cached engine before a test gives that test's MainActivity a new engine
 * bound to that test's application, as a fresh process would.
 */
final class FreshEngine {
    private FreshEngine() {}

    static void reset() {
        try {
            Field field = EnginePreloader.class.getDeclaredField("engine");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
