package J5;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/**
 * A clock PluginHandler.scheduleUrlCheck hands to its DelayState; kind 7 reads
 * SystemClock.elapsedRealtime() in milliseconds. b() and invoke() are the same read.
 */
public final class j_2 implements Function0<Long> {
    public final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    public Object b() {
        return invoke();
    }

    @Override
    public Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
