package app.bridge3;

/** A message for a player target, delivered on another thread. */
public abstract class QueuedMessage {
    public Target target;
    public int type;
    public Object payload;

    public abstract void markProcessed(boolean delivered);

    /** Receives the message. */
    public interface Target {
        void handleMessage(int messageType, Object payload) throws PlaybackFailure;
    }
}
