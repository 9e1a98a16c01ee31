package scheduler;

import android.content.Context;

import clock.IndexedClock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import guard.SyncGuard;

import java.util.concurrent.Executor;

import transport.backend.BackendRegistry;

/**
 * The uploader of stored telemetry events, with what it works with: the backends, the event
 * store, the scheduler, its executor, the guard and its clock.
 */
public final class EventUploader {
    public final Context context;
    public final BackendRegistry backendRegistry;
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;
    public final Executor executor;
    public final SyncGuard guard;
    public final IndexedClock clock;

    public EventUploader(Context context, BackendRegistry backendRegistry, EventStore eventStore,
            WorkScheduler workScheduler, Executor executor, SyncGuard guard, IndexedClock clock) {
        this.context = context;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.executor = executor;
        this.guard = guard;
        this.clock = clock;
    }
}
