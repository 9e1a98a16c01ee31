// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry: the plugins of one engine,
// with the engine's activity control surface (attach, detach, and the attached activity's results).
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private Binding activityBinding;
    private boolean detachedForConfigChanges;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /** Attaches the plugin, unless one of its class is already there. */
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) return;
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
    }

    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    /** As the engine does when an activity attaches: its ActivityAware plugins get a binding to it. */
    public void attachToActivity(Activity activity) {
        if (activityBinding != null) detachFromActivity(activityBinding.activity, false);
        activityBinding = new Binding(activity);
        for (FlutterPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ActivityAware)) continue;
            if (detachedForConfigChanges) ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(activityBinding);
            else ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
        detachedForConfigChanges = false;
    }

    /** Detaches the activity, unless another one has attached since. */
    public void detachFromActivity(Activity activity, boolean forConfigChanges) {
        if (activityBinding == null || activityBinding.activity != activity) return;
        for (FlutterPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ActivityAware)) continue;
            if (forConfigChanges) ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            else ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
        detachedForConfigChanges = forConfigChanges;
    }

    /** The activity's results reach the listeners added through its binding. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityBinding == null) return false;
        boolean handled = false;
        for (ActivityResultListener listener : new ArrayList<>(activityBinding.resultListeners)) {
            handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityBinding == null) return false;
        boolean handled = false;
        for (RequestPermissionsResultListener listener : new ArrayList<>(activityBinding.permissionListeners)) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }

    private static final class Binding implements ActivityPluginBinding {
        final Activity activity;
        final Set<ActivityResultListener> resultListeners = new LinkedHashSet<>();
        final Set<RequestPermissionsResultListener> permissionListeners = new LinkedHashSet<>();

        Binding(Activity activity) {
            this.activity = activity;
        }

        @Override public Activity getActivity() {
            return activity;
        }

        @Override public void addActivityResultListener(ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override public void removeActivityResultListener(ActivityResultListener listener) {
            resultListeners.remove(listener);
        }

        @Override public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        @Override public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins.values()) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
