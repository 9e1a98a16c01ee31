// Stand-in for the Play services executor type (G2.b_2) that y3.e_2.a holds: it runs each command
// on the given handler's thread.
package G2;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class b_2 implements Executor {
    private final Handler handler;

    public b_2(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
