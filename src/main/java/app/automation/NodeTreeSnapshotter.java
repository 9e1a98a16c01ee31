package app.automation;

/**
 * In its location role, the state of one location request: cache lists the Supplier2 cleanups to
 * cancel, ready is set once the request has delivered, and context holds the LocationUpdates to
 * stop when it ends (LocationHelper.notifyLocationResult).
 */
public class NodeTreeSnapshotter {
    public Object cache = new java.util.ArrayList();
    public boolean ready;
    public Object context;

    public NodeTreeSnapshotter() {
    }
}
