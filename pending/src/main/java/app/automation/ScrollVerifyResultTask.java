package app.automation;

import java.util.Map;

import app.collections.MapBuilder;
import app.collections.MapDefaults;
import app.functions.BiCallback;
import app.lang.KeyValuePair;

public final class ScrollVerifyResultTask implements Runnable {
    public final ScrollStore store;
    public final long serial;
    public final ScrollState scrollState;
    public final String tag;
    public final BiCallback callback;
    public final int attempt;
    public final Map extras;

    public ScrollVerifyResultTask(ScrollStore scrollStore, long serial, ScrollState scrollState, String tag, BiCallback biCallback, int attempt, Map extras) {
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
        BiCallback biCallback = this.callback;
        int attempt = this.attempt;
        Map<String, ? extends Object> map = this.extras;
        if (map == null) {
            map = MapDefaults.EMPTY;
        }
        if (verified && this.tag == null) {
            biCallback.invoke(MapBuilder.plus(map, MapBuilder.toMap(new KeyValuePair[]{new KeyValuePair("scrollVerified", Boolean.valueOf(progressed)), new KeyValuePair("attemptsUsed", Integer.valueOf(attempt))})), null);
            return;
        }
        biCallback.invoke(MapBuilder.toMap(new KeyValuePair[]{new KeyValuePair("status", "unconfirmed"), new KeyValuePair("attemptsUsed", Integer.valueOf(attempt))}), null);
    }
}
