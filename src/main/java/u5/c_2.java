package u5;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The state object of a suspend function, under the name the decompiled continuations use
 * (the role of kotlin's ContinuationImpl): resuming it runs {@link #l} with the result and hands
 * what that returns to the completion.
 */
public abstract class c_2 implements s5.c_2 {
    public final Continuation<Object> completion;

    @SuppressWarnings("unchecked")
    public c_2(Continuation<?> completion) {
        this.completion = (Continuation<Object>) completion;
    }

    /** The body: runs (again) with the value it was resumed with. */
    public abstract Object l(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion != null ? completion.getContext() : EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = l(result);
        } catch (Throwable failure) {
            outcome = kotlin.ResultKt.createFailure(failure);
        }
        if (outcome == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) return;
        if (completion != null) completion.resumeWith(outcome);
    }
}
