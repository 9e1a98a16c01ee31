package mapping;

import clock.IndexedClock;

import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;

import di.scoped.ScopedProvider;

/**
 * Kind 7 provides datatransport's default scheduler config, timed by the wall clock.
 */
public final class Mapper implements ScopedProvider {
    public final int kind;

    public Mapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        return SchedulingConfigModule_ConfigFactory.config(new IndexedClock(0));
    }
}
