/*
 * Object passed to AppRestrictionSync.restrictionsMatchStored, holding a received result, a source
 * list and a Mutex. Its l method stores the value it receives, sets bit 31 of stateBits, and calls
 * restrictionsMatchStored again with null and itself.
 */
package app.monitor;

import java.util.List;

public final class SourceContinuation extends u5.c_2 {
    public Object result;
    public int stateBits;
    public List sources;
    public kotlinx.coroutines.sync.Mutex cursor;

    public SourceContinuation(AppRestrictionSync owner, u5.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        stateBits |= Integer.MIN_VALUE;
        return owner.restrictionsMatchStored(null, this);
    }

    public final AppRestrictionSync owner;
}
