package transport.backend;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * What every backend a BackendRegistry creates shares: the application context and both clocks.
 */
public final class BackendFactoryContext {
    public final Context applicationContext;
    public final Clock wallClock;
    public final Clock monotonicClock;

    public BackendFactoryContext(Context applicationContext, Clock wallClock, Clock monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
