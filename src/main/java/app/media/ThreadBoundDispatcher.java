package app.media;

/** Sends events to its listeners; it may only be used on its own thread. */
public abstract class ThreadBoundDispatcher {
    public Thread thread;

    public abstract void sendEvent(int eventFlag, Object event);
}
