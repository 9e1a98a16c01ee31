package com.quatetra.azruiyoi;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new Application but keeps static state, so the process-wide engine
 * EnginePreloader cached for an earlier test would carry that test's application context and Dart
 * messages into the next one, WorkManager that test's database, crash evidence its handler, and the
 * notification-listener settings their cache. Dropping
 * them gives each test the engine, WorkManager and handlers a fresh process would get.
 */
public final class FreshProcess {
    private FreshProcess() {}

    public static void start() {
        try {
            Field cached = engine.EnginePreloader.class.getDeclaredField("engine");
            cached.setAccessible(true);
            cached.set(null, null);
            Field listenerPackages = androidx.core.app.NotificationManagerCompat.class.getDeclaredField("sEnabledNotificationListenerPackages");
            listenerPackages.setAccessible(true);
            listenerPackages.set(null, new java.util.HashSet<String>());
            for (Field field : new Field[] {
                    androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                    androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                    androidx.startup.AppInitializer.class.getDeclaredField("sInstance"),
                    // The notification listeners enabled in an earlier test's settings, which it keeps while the setting is unset.
                    androidx.core.app.NotificationManagerCompat.class.getDeclaredField("sEnabledNotificationListeners")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A new process has only the runtime's handler for uncaught exceptions (AndroidSide gives it at launch),
        // not the crash-evidence handler an earlier test installed with its own files directory.
        Thread.setDefaultUncaughtExceptionHandler(null);
        app.bridge2.CrashEvidence.handlerInstalled = false;
        app.bridge2.CrashEvidence.collectingEvidence = false;
    }

    /**
     * FileProvider keeps its roots per authority in a static cache, resolved against the data
     * directory of the first test that shared a file; each Robolectric test has its own.
     */
    public static void clearFileProviderRoots() {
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
