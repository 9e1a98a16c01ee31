// Stand-in for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityAware: a plugin the engine
// tells when an activity attaches to it and detaches from it.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
