package app.bridge2;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Kind 0 posts to the controller's main-thread handler, kind 1 goes to a media3 HandlerWrapper, and any other
 * kind posts to the given Handler.
 */
public final class PostingExecutor implements Executor {
    public final int kind;
    public final Object target;

    public PostingExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void execute(Runnable runnable) {
        switch (this.kind) {
            // target must match the kind's type, or the cast throws ClassCastException.
            case 0: {
                ((CallAudioController) this.target).handler.post(runnable);
                return;
            }
            case 1: {
                ((androidx.media3.common.util.HandlerWrapper) this.target).post(runnable);
                return;
            }
            default: {
                ((Handler) this.target).post(runnable);
                return;
            }
        }
    }
}
