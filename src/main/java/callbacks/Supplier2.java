package callbacks;

/**
 * A cleanup of a pending request: cancel releases what it holds (a listener, a signal, a timer).
 */
public interface Supplier2 {

    void cancel();
}
