package app.automation;

/** Receives the result of a finished task (ChannelHandler's success listener hands it on). */
public interface ResultRelay {
    void deliver(Object result);
}
