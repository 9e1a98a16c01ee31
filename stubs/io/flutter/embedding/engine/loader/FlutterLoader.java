// Stand-in for Flutter's io.flutter.embedding.engine.loader.FlutterLoader: "initialising" records the
// application context; the app bundle is the usual flutter_assets folder.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public final class FlutterLoader {
    private final FlutterJNI flutterJNI;
    private final ExecutorService executor;
    private Context appContext;
    private boolean initialized;

    public FlutterLoader(FlutterJNI flutterJNI, ExecutorService executor) {
        this.flutterJNI = flutterJNI;
        this.executor = executor;
    }

    public void startInitialization(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (appContext == null) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
        initialized = true;
    }

    public String findAppBundlePath() {
        if (!initialized) throw new IllegalStateException("FlutterLoader is not initialized");
        return "flutter_assets";
    }
}
