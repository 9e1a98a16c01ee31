package app.screen.dispatch;

import android.view.View;

import java.util.LinkedHashMap;

import app.monitor.OverlayEntry;
import overlay.OverlayViewFactory;

/**
 * The restriction overlays now shown, by target id, and the factory that makes them. Removing an
 * overlay takes its view off the window first; an overlay whose view cannot be removed is kept.
 */
public final class RuleMap {
    public final LinkedHashMap<String, OverlayEntry> entries = new LinkedHashMap<>();
    public final OverlayViewFactory factory;

    public RuleMap(OverlayViewFactory factory) {
        this.factory = factory;
    }

    /** The restriction service's name for {@link #entries}. */
    public LinkedHashMap<String, OverlayEntry> getOverlays() {
        return entries;
    }

    /** True when no overlay is left under the id. */
    public boolean removeOverlay(String id) {
        OverlayEntry entry = entries.get(id);
        if (entry == null) return true;
        View view = (View) entry.view;
        if (entry.registered || view.isAttachedToWindow()) {
            try {
                factory.windowManager.removeViewImmediate(view);
            } catch (IllegalArgumentException notAttached) {
                // the window manager no longer holds it: nothing to remove
            } catch (RuntimeException e) {
                return false;
            }
        }
        entries.remove(id);
        return true;
    }

    /** OverlayRuleController's name for {@link #removeOverlay}. */
    public boolean check(String id) {
        return removeOverlay(id);
    }
}
