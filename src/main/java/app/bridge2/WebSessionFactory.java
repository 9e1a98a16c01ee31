/*
 * Builds an HtmlPreviewView for each Flutter platform view request, handing it the view id, this
 * factory's messenger and an optional html string from the creation arguments.
 */
package app.bridge2;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Map;

public final class WebSessionFactory extends io.flutter.plugin.platform.PlatformViewFactory {
    public final BinaryMessenger config;
    public final StandardMessageCodec codec;

    public WebSessionFactory(BinaryMessenger config) {
        // Creation arguments are decoded with the standard message codec, so a map arrives as a
        // java.util.Map.
        super(StandardMessageCodec.INSTANCE);
        this.codec = StandardMessageCodec.INSTANCE;
        this.config = config;
    }

    public HtmlPreviewView createSession(Context context, int viewId, Object args) {
        String html;
        if (args instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) args;
            Object value = map != null ? map.get("html") : null;
            // Missing, non-string or non-map arguments all give a null html.
            html = value instanceof String ? (String) value : null;
        } else {
            html = null;
        }
        return new HtmlPreviewView(context, viewId, config, html);
    }

    @Override
    public io.flutter.plugin.platform.PlatformView create(Context context, int viewId, Object args) {
        return createSession(context, viewId, args);
    }
}
