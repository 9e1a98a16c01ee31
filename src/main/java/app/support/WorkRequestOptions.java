package app.support;

/**
 * The kind of work request whose arguments are parsed (the Dart side's one-off or periodic task).
 */
public enum WorkRequestOptions {
    ONE_OFF,
    PERIODIC
}
