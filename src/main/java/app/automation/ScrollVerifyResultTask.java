package app.automation;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;

public final class ScrollVerifyResultTask implements Runnable {
    public final ScrollStore store;
    public final long serial;
    public final ScrollState scrollState;
    public final String tag;
    public final Function2 callback;
    public final int attempt;
    public final Map extras;

    public ScrollVerifyResultTask(ScrollStore scrollStore, long serial, ScrollState scrollState, String tag, Function2 biCallback, int attempt, Map extras) {
        this.store = scrollStore;
        this.serial = serial;
        this.scrollState = scrollState;
        this.tag = tag;
        this.callback = biCallback;
        this.attempt = attempt;
        this.extras = extras;
    }

    @Override
    public final void run() {
        boolean verified;
        boolean progressed = false;
        ScrollRecord scrollRecord = this.store.pending;
        long serial = this.serial;
        if (scrollRecord == null || scrollRecord.serial != serial || !((Boolean) this.scrollState.isScrolled()).booleanValue()) {
            verified = false;
        } else {
            verified = true;
        }
        if (verified && scrollRecord != null && scrollRecord.progressed) {
            progressed = true;
        }
        // Clear the pending record only if it still belongs to this scroll
        if (scrollRecord != null && scrollRecord.serial == serial) {
            this.store.pending = null;
        }
        Function2 biCallback = this.callback;
        int attempt = this.attempt;
        Map<String, ? extends Object> map = this.extras;
        if (map == null) {
            map = MapsKt.emptyMap();
        }
        if (verified && this.tag == null) {
            biCallback.invoke(MapsKt.plus(map, MapsKt.toMap(new Pair[]{new Pair("scrollVerified", Boolean.valueOf(progressed)), new Pair("attemptsUsed", Integer.valueOf(attempt))})), null);
            return;
        }
        biCallback.invoke(MapsKt.toMap(new Pair[]{new Pair("status", "unconfirmed"), new Pair("attemptsUsed", Integer.valueOf(attempt))}), null);
    }
}
