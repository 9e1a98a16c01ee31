// Stand-in for the Play services task listener record (y3.f_2): a listener and the executor it runs
// on. A y3.c_2 hears the result of a successful task, an OnFailureListener the exception of a
// failed one, and a Runnable (OnCompleteListener's role) the end of either.
package y3;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.Executor;

public final class f_2 {
    private final Executor executor;
    private final Object listener;

    public f_2(Executor executor, Object listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void complete(Object result, Exception failure) {
        executor.execute(() -> {
            if (listener instanceof c_2 && failure == null) {
                ((c_2) listener).c(result);
            } else if (listener instanceof OnFailureListener && failure != null) {
                ((OnFailureListener) listener).onFailure(failure);
            } else if (listener instanceof Runnable) {
                ((Runnable) listener).run();
            }
        });
    }
}
