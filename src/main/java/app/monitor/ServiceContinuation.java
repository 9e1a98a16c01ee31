/*
 * Object passed to AppRestrictionAccessibilityService.awaitState. It holds a received result, a
 * pending WindowObservation and a CompletableDeferred. Its l method stores the value it receives,
 * sets bit 31 of stateBits, and calls awaitState again with itself.
 */
package app.monitor;

import kotlinx.coroutines.CompletableDeferred;
import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService;

public final class ServiceContinuation extends u5.c_2 {
    public Object result;
    public int stateBits;
    public WindowObservation pendingCursor;
    public CompletableDeferred pendingState;

    public ServiceContinuation(
        AppRestrictionAccessibilityService owner,
        u5.c_2 completion
    ) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        stateBits |= Integer.MIN_VALUE;
        return owner.awaitState(this);
    }

    public final AppRestrictionAccessibilityService owner;
}
