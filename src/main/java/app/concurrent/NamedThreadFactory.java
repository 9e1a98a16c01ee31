package app.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of one executor, named after the given name or, without one, the kind.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final String name;
    public final int kind;

    public NamedThreadFactory(int kind) {
        this(null, kind);
    }

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, this.name != null ? this.name : nameOf(this.kind));
    }

    private static String nameOf(int kind) {
        switch (kind) {
            case 1:
                return "ApkUpdater-download";
            case 5:
                return "OfflineTranslator-watchdog";
            default:
                return "worker-" + kind;
        }
    }
}
