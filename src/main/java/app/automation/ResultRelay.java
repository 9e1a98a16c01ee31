package app.automation;

/** Hands on a result that arrived (ChannelHandler kind 21 passes a task's success to it). */
public interface ResultRelay {
    void deliver(Object result);
}
