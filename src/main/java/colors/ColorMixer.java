package colors;

import androidx.core.graphics.ColorUtils;

/**
 * Color blending, as androidx.core's ColorUtils does it.
 */
public final class ColorMixer {

    private ColorMixer() {
    }

    // The foreground color drawn over the background one.
    public static int compositeColors(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }
}
