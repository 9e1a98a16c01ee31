package widget;

import android.graphics.PorterDuff;

/**
 * The tint mode used when a drawable's tint gives none.
 */
public final class DrawableManager {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    private DrawableManager() {
    }
}
