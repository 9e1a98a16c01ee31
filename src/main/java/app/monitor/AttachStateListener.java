/*
 * Attach-state listener whose reaction is chosen by mode, with target cast to the type that mode
 * expects. Only mode 0 reacts to attach: it calls back into an OverlayRuleController. Modes other
 * than 0 act only on detach.
 */
package app.monitor;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.internal.Intrinsics;

/**
 * 按 mode 分派的 attach/detach 监听器；detach 时撤销目标上的 OnGlobalLayoutListener 并移除自身。
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int mode;
    public final Object target;

    public AttachStateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    private final void onAttachedNoOp(View view) {}

    private final void onDetachedNoOp(View view) {}

    @Override
    public final void onViewAttachedToWindow(View view) {
        switch (mode) {
            // In this mode target must be an OverlayRuleController, or the cast throws
            // ClassCastException.
            case 0 -> {
                Intrinsics.checkNotNullParameter(view, "view");
                ((OverlayRuleController) target).callback.onOverlayAttached();
            }
            default -> {
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (mode) {
            case 0 -> Intrinsics.checkNotNullParameter(view, "view");
            case 1 -> {
                k.e_2 popup = (k.e_2) target;
                ViewTreeObserver observer = popup.H;
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException when
                    // used. So the view's current observer is stored back into H and used for the
                    // removal instead.
                    if (!observer.isAlive()) {
                        popup.H = view.getViewTreeObserver();
                    }
                    popup.H.removeGlobalOnLayoutListener(popup.s);
                }
                // Removing this listener makes the cleanup run once per registration. When H is
                // null the layout listener is left alone, but this listener is still removed.
                view.removeOnAttachStateChangeListener(this);
            }
            // Every mode other than 0 and 1 lands here, expects a k.r_2 target, and uses its y
            // field the way mode 1 uses H.
            default -> {
                k.r_2 popup = (k.r_2) target;
                ViewTreeObserver observer = popup.y;
                if (observer != null) {
                    if (!observer.isAlive()) {
                        popup.y = view.getViewTreeObserver();
                    }
                    popup.y.removeGlobalOnLayoutListener(popup.s);
                }
                view.removeOnAttachStateChangeListener(this);
            }
        }
    }
}
