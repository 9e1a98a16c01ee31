package compat;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * The screen is laid out edge to edge: the view asks for the window insets again, so its insets
 * listener pads it clear of the system bars.
 */
public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    public static void apply(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
