package com.quatetra.azruiyoi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives every test a new Application but keeps static state, so the process-wide engine
 * EnginePreloader cached for an earlier test would carry that test's application context and Dart
 * messages into the next one, and WorkManager that test's database. Dropping them gives each test
 * the engine and WorkManager a fresh process would get.
 */
public final class FreshProcess {
    private FreshProcess() {}

    public static void start() {
        try {
            Field cached = engine.EnginePreloader.class.getDeclaredField("engine");
            cached.setAccessible(true);
            cached.set(null, null);
            for (Field field : new Field[] {
                    androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                    androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                    androidx.startup.AppInitializer.class.getDeclaredField("sInstance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
            startProviders();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A process starts the content providers its manifest declares (the start-up one initializes
     * WorkManager); Robolectric 4.18.1 creates each only when its authority is first resolved.
     */
    private static void startProviders() throws PackageManager.NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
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
