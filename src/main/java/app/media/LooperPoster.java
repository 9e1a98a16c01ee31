package app.media;

import android.os.Handler;

/** Posts tasks to a looper through its handler. */
public final class LooperPoster {
    public final Handler handler;

    public LooperPoster(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }
}
