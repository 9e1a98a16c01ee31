package com.quatetra.azruiyoi.capability;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public final class TogetherPlayAccessibilityService extends AccessibilityService {
    public static TogetherPlayAccessibilityService instance;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
