package app.bridge2;

/** One recent process exit as Android reports it, named by its reason label. */
public final class ExitCandidate {
    public final int processId;
    public final int importance;
    public final long timestampMs;
    public final String reason;

    public ExitCandidate(int processId, int importance, long timestampMs, String reason) {
        this.processId = processId;
        this.importance = importance;
        this.timestampMs = timestampMs;
        this.reason = reason;
    }
}
