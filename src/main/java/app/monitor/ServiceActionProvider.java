package app.monitor;

import android.accessibilityservice.AccessibilityService;

import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService;

/**
 * The overlay controller's callback: when an overlay view reaches its window the service
 * evaluates again, so the coverage it reports (and anyone waiting for it) sees the attach.
 */
public final class ServiceActionProvider {
    public final AccessibilityService service;

    public ServiceActionProvider(AccessibilityService service) {
        this.service = service;
    }

    public void onOverlayAttached() {
        if (service instanceof AppRestrictionAccessibilityService) {
            RestrictionDiagnostics.mainHandler.post(new RefreshRunnable((AppRestrictionAccessibilityService) service, 2));
        }
    }
}
