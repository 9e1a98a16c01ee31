package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin list, as the Flutter tool generates it: the engine registers these when it is
 * created (FlutterEngine stand-in, as the real engine does through reflection).
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.automation.CapabilityPlugin());
        flutterEngine.getPlugins().add(new app.automation.BadgePlugin());
        flutterEngine.getPlugins().add(new dev.fluttercommunity.workmanager.WorkmanagerPlugin());
        flutterEngine.getPlugins().add(new com.ryanheise.audioservice.AudioServicePlugin());
    }
}
