package app.bridge2;

/** One sampled thread, named as the runtime reports it; SortingComparator ranks them by name. */
public final class ThreadSample {
    public final String threadName;

    public ThreadSample(String threadName) {
        this.threadName = threadName;
    }
}
