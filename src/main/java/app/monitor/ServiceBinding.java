/*
 * Pairs a continuation awaiting a Boolean with a Runnable that is assigned after construction and
 * may stay null.
 */
package app.monitor;

public final class ServiceBinding {
    public ServiceBinding(kotlin.coroutines.Continuation<? super Boolean> connection) {
        this.connection = connection;
    }

    public final kotlin.coroutines.Continuation<? super Boolean> connection;
    public Runnable binding;
}
