/*
 * Object passed to AppRestrictionSync.syncRestrictions. It holds a received result together with
 * the working fields listed below.
 */
package app.monitor;

import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

public final class RestrictionContinuation extends u5.c_2 {
    public Object result;
    public int stateBits;
    public boolean forceRefresh;
    public Map cache;
    public List sources;
    public AppRestrictionAccessibilityService service;
    public int size;
    public int limit;
    public int offset;
    public int total;
    public int current;
    public kotlinx.coroutines.sync.Mutex iterator;
    public RestrictionValue pendingRule;
    public int pendingCount;
    public WindowObservation targetView;
    public boolean enabled;
    public Ref.ObjectRef view;
    public int processedCount;
    public int index;
    public long timestamp;

    public RestrictionContinuation(
        AppRestrictionSync owner,
        u5.c_2 completion
    ) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        // ORing with Integer.MIN_VALUE sets only bit 31 and leaves the lower bits of stateBits as
        // they were. syncRestrictions is then called again with null and this object.
        stateBits |= Integer.MIN_VALUE;
        return owner.syncRestrictions(null, this);
    }

    public final AppRestrictionSync owner;
}
