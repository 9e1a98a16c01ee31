// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry. The native side registers a
// factory per view type; the controller creates a view of that type when the Dart side asks for one (as a
// platform-view widget does), and disposes of it on its removal.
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

    /** Creates view viewId of the given type, or throws when no factory is registered for it. */
    PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewTypeId);
        if (views.containsKey(viewId)) throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        PlatformView view = factory.create(context, viewId, args);
        views.put(viewId, view);
        return view;
    }

    /** Removes view viewId from its window and disposes of it, as Flutter does when its widget leaves the tree. */
    void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view == null) return;
        android.view.View shown = view.getView();
        if (shown != null && shown.getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) shown.getParent()).removeView(shown);
        view.dispose();
    }
}
