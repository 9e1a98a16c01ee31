/*
 * Runnable that asks the restriction accessibility service to evaluate again with the reason
 * "refresh". Modes 0 and 1 always do so. Any other mode first checks that its service is the one
 * held in AppRestrictionAccessibilityService.instance, and does nothing when that field holds
 * another service or null.
 */
package app.monitor;

import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService;

public final class RefreshRunnable implements Runnable {
    public final int mode;

    public RefreshRunnable(AppRestrictionAccessibilityService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    public final AppRestrictionAccessibilityService service;

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                AppRestrictionAccessibilityService service = this.service;
                AppRestrictionAccessibilityService instance = AppRestrictionAccessibilityService.instance;
                service.evaluate("refresh");
            }
            case 1 -> {
                AppRestrictionAccessibilityService service = this.service;
                AppRestrictionAccessibilityService instance = AppRestrictionAccessibilityService.instance;
                service.evaluate("refresh");
            }
            default -> {
                AppRestrictionAccessibilityService service = this.service;
                if (AppRestrictionAccessibilityService.instance == service) {
                    service.evaluate("refresh");
                }
            }
        }
    }
}
