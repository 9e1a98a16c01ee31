// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewsController: the Dart side creates and disposes
// platform views on the flutter/platform_views channel (create {id, viewType, params}, dispose {id}); while an
// activity is attached, each created view is put into its view tree, as the engine does in its FlutterView.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private MethodChannel channel;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The activity's context and its Flutter view take the views the Dart side creates from now on. */
    public void attach(Context context, ViewGroup flutterView, BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/platform_views");
        channel.setMethodCallHandler((call, result) -> {
            int id = ((Number) call.argument("id")).intValue();
            if (call.method.equals("create")) {
                View view = registry.createView(context, call.argument("viewType"), id, call.argument("params")).getView();
                flutterView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                result.success(null);
            } else if (call.method.equals("dispose")) {
                registry.disposeView(id);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public void detach() {
        if (channel != null) channel.setMethodCallHandler(null);
        channel = null;
    }
}
