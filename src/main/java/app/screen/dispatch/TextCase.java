package app.screen.dispatch;

import java.util.Locale;

/** Case conversion independent of the default locale. */
public final class TextCase {
    private TextCase() {
    }

    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }
}
