package com.quatetra.azruiyoi.jobs;

import java.lang.reflect.Field;

/**
 * Each Robolectric test is a new process with a new Application, but the sandbox keeps statics from
 * test to test: EnginePreloader would hand the next test the engine (and the plugins holding the
 * handlers) of the previous one. Dropping it makes the next MainActivity start as in a new process.
 */
final class FreshProcess {
    private FreshProcess() {}

    static void dropCachedEngine() {
        try {
            Field engine = engine.EnginePreloader.class.getDeclaredField("engine");
            engine.setAccessible(true);
            engine.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
