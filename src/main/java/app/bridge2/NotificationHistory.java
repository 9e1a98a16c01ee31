/*
 * Restores stored notification records from private preferences into a list of maps, and
 * separately gates PCM playback epochs. The epoch methods share one lock and keep the rule that an
 * accepted epoch belongs to the current generation and is newer than the last accepted one; reset
 * moves to a new generation and drops listening.
 */
package app.bridge2;

import android.content.Context;
import android.content.SharedPreferences;

import app.sequence.SequencesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationHistory {
    public SharedPreferences store;
    public ArrayList<Map<String, Object>> pending;
    // Holds the stored "truncated" flag for history instances and the listener state for epoch gating.
    public boolean listening;
    public long generation;
    public PcmEpoch currentEpoch;
    public PcmEpoch pendingEpoch;

    public NotificationHistory(Context context) {
        this.store = context.getSharedPreferences("notification_history_v1", Context.MODE_PRIVATE);
        this.pending = new ArrayList<>();
        Object result;
        try {
            // A missing key reads as an empty array, leaving pending empty.
            JSONArray records = new JSONArray(store.getString("records", "[]"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject item = records.getJSONObject(i);
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> keys = item.keys();
                Iterator<String> iterator = SequencesKt.asSequence(keys).iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = item.opt(key);
                    // JSON nulls become Java null so callers need not know JSONObject.NULL.
                    map.put(key, Intrinsics.areEqual(value, JSONObject.NULL) ? null : value);
                }
                pending.add(map);
            }
            listening = store.getBoolean("truncated", false);
            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }
        // Any load failure clears records already added, so pending holds all stored records or
        // none.
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) pending.clear();
    }

    public synchronized void acceptEpoch(PcmEpoch key) {
        if (!listening) throw new IllegalStateException("PCM_NO_LISTENER");
        PcmEpoch active = currentEpoch;
        // With generation 3 and current epoch 5, key (gen 3, epoch 6) is accepted while epoch 5 or
        // generation 2 throws PCM_STALE; with no current epoch any positive epoch passes.
        if (key.generation != generation || key.epoch <= (active != null ? active.epoch : 0)) throw new IllegalStateException("PCM_STALE");
        currentEpoch = key;
        pendingEpoch = key;
    }

    public synchronized void clearPending(PcmEpoch key) {
        // Clearing only on an exact match keeps an older key from wiping a newer pending epoch.
        if (Intrinsics.areEqual(pendingEpoch, key)) pendingEpoch = null;
    }

    public synchronized boolean isActive(PcmEpoch key) {
        return listening && Intrinsics.areEqual(pendingEpoch, key);
    }

    public synchronized void reset(long nextGeneration) {
        generation = nextGeneration;
        currentEpoch = null;
        pendingEpoch = null;
        listening = false;
    }

    /**
     * This constructor leaves store and pending null.
     */
    public NotificationHistory() {}
}
