package app.quavinix;

import java.util.concurrent.ThreadFactory;

/** The threads of FlutterInitializer's loader pool, numbered from id. */
public final class LoaderThreadFactory implements ThreadFactory {
    public int id;

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("flutter-worker-" + id++);
        return thread;
    }
}
