// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry. The native side registers a
// factory per view type; createView plays the Dart side creating a view of that type (as a
// platform-view widget would), and disposeView its removal.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();
    private final Map<Integer, PlatformView> views = new ConcurrentHashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    // ---- the Dart side ----

    /** Creates view viewId of the given type, or throws when no factory is registered for it. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewTypeId);
        if (views.containsKey(viewId)) throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        PlatformView view = factory.create(context, viewId, args);
        views.put(viewId, view);
        return view;
    }

    /** Removes view viewId, as Flutter does when its widget leaves the tree. */
    public void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) view.dispose();
    }
}
