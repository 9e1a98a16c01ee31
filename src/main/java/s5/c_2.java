package s5;

import kotlin.coroutines.Continuation;

/**
 * The name the decompiled coroutine steps (FileImporter, CacheClearer and the app.monitor
 * continuations) use for kotlin.coroutines.Continuation.
 */
public interface c_2 extends Continuation<Object> {
}
