package components;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import di.scoped.ScopedProvider;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Provides datatransport's WorkInitializer from the executor, event store, work scheduler and
 * guard providers.
 */
public final class WorkInitializerProvider implements ScopedProvider {
    public final Provider executorProvider;
    public final Provider storeProvider;
    public final Provider schedulerProvider;
    public final Provider guardProvider;

    public WorkInitializerProvider(Provider executorProvider, Provider storeProvider,
            Provider schedulerProvider, Provider guardProvider) {
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public Object get() {
        return WorkInitializer_Factory.newInstance((Executor) executorProvider.get(), (EventStore) storeProvider.get(),
                (WorkScheduler) schedulerProvider.get(), (SynchronizationGuard) guardProvider.get());
    }
}
