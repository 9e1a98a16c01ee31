// Stand-in for Flutter's io.flutter.plugin.platform.PlatformView: a native view that a Dart widget
// embeds. No compositor here; the Dart side creates it through PlatformViewRegistry.createView.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
