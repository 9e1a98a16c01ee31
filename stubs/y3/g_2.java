// Stand-in for the Play services Task implementation (y3.g_2): b is its listener queue (n adds a
// listener), j() hands the outcome to the queued listeners once the task is complete, and
// complete/fail set that outcome.
package y3;

import java.util.ArrayDeque;

public final class g_2 {
    public final Queue b = new Queue();
    private boolean complete;
    private Object result;
    private Exception failure;

    public final class Queue {
        private final ArrayDeque<f_2> listeners = new ArrayDeque<f_2>();

        public synchronized void n(f_2 listener) {
            listeners.add(listener);
        }
    }

    public void complete(Object value) {
        synchronized (b) {
            complete = true;
            result = value;
        }
        j();
    }

    public void fail(Exception exception) {
        synchronized (b) {
            complete = true;
            failure = exception;
        }
        j();
    }

    public void j() {
        synchronized (b) {
            if (!complete) {
                return;
            }
            f_2 listener;
            while ((listener = b.listeners.poll()) != null) {
                listener.complete(result, failure);
            }
        }
    }
}
