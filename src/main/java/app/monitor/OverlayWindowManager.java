/*
 * Tracks the one prompt overlay currently added to the window, together with the restriction and
 * package text it belongs to, and clears them as a unit. dpToPx scales dp values by the service's
 * display density.
 */
package app.monitor;

import android.accessibilityservice.AccessibilityService;
import android.view.WindowManager;
import android.widget.ScrollView;

import kotlin.ResultKt;

/**
 * 覆盖层窗口管理。
 */
public final class OverlayWindowManager {

    public final AccessibilityService context;
    public final WindowManager windowManager;

    public ScrollView overlayView;
    public AppRestrictionValue restriction;
    public String overlayText;

    public OverlayWindowManager(AccessibilityService context) {
        this.context = context;
        this.windowManager = context.getSystemService(WindowManager.class);
    }

    public final void removeOverlay() {
        if (overlayView != null) {
            // removeViewImmediate throws if the view is no longer attached. That failure is caught
            // so the three fields are still cleared below, which makes repeated calls harmless.
            try {
                windowManager.removeViewImmediate(overlayView);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        overlayView = null;
        restriction = null;
        overlayText = null;
    }

    public final int dpToPx(int dp) {
        // The result is truncated toward zero, so 10 dp at density 2.75 gives 27, not 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    // The names the restriction service uses for the prompt's fields.
    public final int dp(int dp) {
        return dpToPx(dp);
    }

    public ScrollView getView() {
        return overlayView;
    }

    public void setView(ScrollView view) {
        overlayView = view;
    }

    /** The package the shown prompt explains (kept in overlayText). */
    public String getPackageName() {
        return overlayText;
    }

    public void setPackageName(String packageName) {
        overlayText = packageName;
    }
}
