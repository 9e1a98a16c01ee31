package com.quatetra.azruiyoi.jobs;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * Test set-up shared by the job tests: WorkManager as work-testing's helper would make it (which no
 * registry here serves): an in-memory database, synchronous executors and no scheduler, so work is
 * recorded but never run.
 */
final class TestWork {
    private TestWork() {}

    static WorkManagerImpl install(Context context) {
        Context app = context.getApplicationContext();
        SynchronousExecutor executor = new SynchronousExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build();
        WorkManagerTaskExecutor taskExecutor = new WorkManagerTaskExecutor(executor);
        WorkDatabase database = WorkDatabase.create(app, executor, configuration.getClock(), true);
        Trackers trackers = new Trackers(app, taskExecutor);
        Processor processor = new Processor(app, configuration, taskExecutor, database);
        WorkManagerImpl workManager = WorkManagerImplExtKt.createWorkManager(app, configuration, taskExecutor, database,
                trackers, processor, WorkManagerImplExtKt.schedulers());
        WorkManagerImpl.setDelegate(workManager);
        return workManager;
    }
}
