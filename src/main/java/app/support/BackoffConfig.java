package app.support;

/**
 * The backoff a work request asks for: its delay in milliseconds and its policy (1 exponential,
 * 2 linear, as androidx.work.BackoffPolicy's ordinal plus one).
 */
public final class BackoffConfig {

    public final long delay;
    public final int policy;

    public BackoffConfig(long delay, int policy) {
        this.delay = delay;
        this.policy = policy;
    }
}
