package app.monitor;

import kotlin.coroutines.Continuation;

/**
 * Pairs a connection with a binding. The binding starts null and is assigned after construction.
 */
public final class ServiceBinding {
    public ServiceBinding(Continuation<? super Boolean> connection) {
        this.connection = connection;
    }

    public final Continuation<? super Boolean> connection;
    public Runnable binding;

    /** The waiter the service resumes once it connects (its name there). */
    public Continuation<? super Boolean> getContinuation() {
        return connection;
    }

    /** The timeout that answers false unless the service connects first (its name in ServiceHolder). */
    public Runnable getTimeout() {
        return binding;
    }

    public void setTimeout(Runnable timeout) {
        binding = timeout;
    }
}
