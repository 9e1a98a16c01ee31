// Stand-in for Play services TaskExecutors (y3.e_2): a = MAIN_THREAD, the executor that runs task
// listeners on the main thread.
package y3;

import android.os.Handler;
import android.os.Looper;

import G2.b_2;

public final class e_2 {
    public static final b_2 a = new b_2(new Handler(Looper.getMainLooper()));

    private e_2() {}
}
