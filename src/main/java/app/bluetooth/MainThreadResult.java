package app.bluetooth;

/** A method result whose answers are handed on to the delegate on the main thread. */
public final class MainThreadResult {
    public final Object delegate;

    public MainThreadResult(Object delegate) {
        this.delegate = delegate;
    }
}
