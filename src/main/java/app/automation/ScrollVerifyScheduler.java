package app.automation;

import android.os.Handler;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

// Schedules the check of a scroll's result after a short delay.
public final class ScrollVerifyScheduler implements Function2 {
    public final int attempt;
    public final Handler handler;
    public final ScrollStore store;
    public final long serial;
    public final ScrollState scrollState;
    public final Function2 callback;

    public ScrollVerifyScheduler(int attempt, Handler handler, ScrollStore scrollStore, long serial, ScrollState scrollState, Function2 biCallback) {
        this.attempt = attempt;
        this.handler = handler;
        this.store = scrollStore;
        this.serial = serial;
        this.scrollState = scrollState;
        this.callback = biCallback;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Map<String, ? extends Object> map = (Map) first;
        this.handler.postDelayed(new ScrollVerifyResultTask(this.store, this.serial, this.scrollState, (String) second, this.callback, this.attempt, map), 180L);
        return Unit.INSTANCE;
    }
}
