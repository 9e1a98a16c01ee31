package app.media;

/**
 * A change of an observable value, posted to the value's looper; the kind says which change. The
 * value itself is already stored when the task is posted, and no observer of it is known here, so
 * running it changes nothing further.
 */
public final class ValueChangeTask implements Runnable {
    public final ObservableValue observable;
    public final Object value;
    public final int kind;

    public ValueChangeTask(ObservableValue observable, Object value, int kind) {
        this.observable = observable;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
