package F;

import android.accessibilityservice.InputMethod;
import android.view.inputmethod.SurroundingText;

/** Reads of an accessibility input connection (API 33). */
public final class d_2 {
    private d_2() {}

    /** The text around the cursor, up to 1000 characters each side, or null. */
    public static SurroundingText r(InputMethod.AccessibilityInputConnection connection) {
        return connection.getSurroundingText(1000, 1000, 0);
    }
}
