// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry: the plugins of one engine.
package io.flutter.embedding.engine.plugins;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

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

    /** The activity's results reach the plugins that listen for them (ActivityAware in the real engine). */
    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        boolean handled = false;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof io.flutter.plugin.common.PluginRegistry.ActivityResultListener) {
                handled |= ((io.flutter.plugin.common.PluginRegistry.ActivityResultListener) plugin)
                    .onActivityResult(requestCode, resultCode, data);
            }
        }
        return handled;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener) {
                handled |= ((io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener) plugin)
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        return handled;
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins.values()) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
