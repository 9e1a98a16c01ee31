package app.trace;

/** State of the trace sections. */
public final class TraceSection {
    public static int state;

    private TraceSection() {
    }
}
