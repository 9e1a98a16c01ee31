package app.util;

/** Trace section names are limited to 127 characters. */
public final class TraceLabels {
    private TraceLabels() {
    }

    public static String truncate(String label) {
        return label.length() <= 127 ? label : label.substring(0, 127);
    }
}
