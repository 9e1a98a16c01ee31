/*
 * A Kotlin function reference whose invoke runs one of several small computations chosen by
 * variant. Variant 0 returns the default display's rotation in degrees. Variant 1 returns the
 * window's or screen's width-to-height ratio. Every other variant makes the same call on its
 * receiver and returns Unit.
 */
package app.bridge2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class DisplayInfo extends FunctionReferenceImpl implements Function0 {
    /**
     * Chooses the branch of invoke. Values other than 0 and 1 share the receiver call.
     */
    public final int variant;
    // FunctionReferenceImpl has no slot for this int, so it is kept here.
    public final int options;

    /**
     * The first six arguments go to FunctionReferenceImpl unchanged, and target becomes the
     * receiver.
     */
    public DisplayInfo(int count, Object target, Class owner, String name, String descriptor, int flags, int options, int variant) {
        super(count, target, owner, name, descriptor, flags);
        this.options = options;
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        double aspectRatio;
        switch (this.variant) {
            case 0:
                ((CameraBridge) this.receiver).getClass();
                Context context = CameraBridge.appContext;
                int degrees = 0;
                int rotation = 0;
                if (context != null) {
                    DisplayManager displayManager = context.getSystemService(DisplayManager.class);
                    if (displayManager != null) {
                        Display display = displayManager.getDisplay(0);
                        if (display != null) {
                            rotation = display.getRotation();
                        }
                    }
                }
                // Display rotation codes 1, 2 and 3 map to 90, 180 and 270 degrees. Code 0, any
                // unknown code, or a missing context, manager or display gives 0.
                if (rotation == 1) {
                    return 90;
                }
                if (rotation != 2) {
                    return rotation != 3 ? degrees : 270;
                }
                return 180;
            case 1:
                ((CameraBridge) this.receiver).getClass();
                Activity activity = (Activity) CameraBridge.activityRef.get();
                Window window = activity != null ? activity.getWindow() : null;
                View decorView = window != null ? window.getDecorView() : null;
                // The decor view has zero size before layout, so both sides must be positive
                // before dividing. Example: 1080 by 2400 gives 0.45.
                if (decorView != null && decorView.getWidth() > 0 && decorView.getHeight() > 0) {
                    aspectRatio = (double) decorView.getWidth() / decorView.getHeight();
                } else {
                    DisplayMetrics displayMetrics = null;
                    Context context2 = CameraBridge.appContext;
                    if (context2 != null) {
                        Resources resources = context2.getResources();
                        if (resources != null) {
                            displayMetrics = resources.getDisplayMetrics();
                        }
                    }
                    // Falls back to the display metrics, and to 1.0 when no metrics exist or the
                    // height is zero, so it never divides by zero.
                    if (displayMetrics != null && displayMetrics.heightPixels > 0) {
                        aspectRatio = (double) displayMetrics.widthPixels / displayMetrics.heightPixels;
                    } else {
                        aspectRatio = 1.0d;
                    }
                }
                return Double.valueOf(aspectRatio);
            case 2:
                ((androidx.activity.z) this.receiver).d();
                return Unit.INSTANCE;
            default:
                ((androidx.activity.z) this.receiver).d();
                return Unit.INSTANCE;
        }
    }
}
