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

    /**
     * FileProvider keeps its roots per authority in a static cache, resolved against the data
     * directory of the first test that shared a file; each Robolectric test has its own.
     */
    static void clearFileProviderRoots() {
        try {
            Field field = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            field.setAccessible(true);
            synchronized (field.get(null)) {
                ((java.util.Map<?, ?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
