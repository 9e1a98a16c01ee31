package app.update;

import androidx.work.Configuration;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTagDao;
import androidx.work.impl.utils.EnqueueUtilsKt;

import java.util.List;
import java.util.Set;

/**
 * Replaces the stored spec of existing work with an updated one that keeps the work's id. The old
 * spec's state, attempt count, enqueue time and period count carry over and its generation goes up
 * by one. Work the processor is not running yet is unscheduled, rescheduled and its progress
 * dropped; running work picks the new spec up on its next run.
 */
public final class WorkUpdater {
    private WorkUpdater() {
    }

    public static void updateWorkSpec(Processor processor, WorkDatabase workDatabase, Configuration configuration, List<Scheduler> schedulers, WorkSpec newSpec, Set<String> tags) {
        String id = newSpec.id;
        WorkSpec oldSpec = workDatabase.workSpecDao().getWorkSpec(id);
        if (oldSpec == null) {
            throw new IllegalArgumentException("Worker with " + id + " doesn't exist");
        }
        if (oldSpec.state.isFinished()) {
            return;
        }
        if (oldSpec.isPeriodic() != newSpec.isPeriodic()) {
            throw new UnsupportedOperationException("Can't update " + type(oldSpec) + " Worker to " + type(newSpec) + " Worker. Update operation must preserve worker's type.");
        }
        boolean enqueued = processor.isEnqueued(id);
        if (!enqueued) {
            for (Scheduler scheduler : schedulers) {
                scheduler.cancel(id);
            }
        }
        workDatabase.runInTransaction(() -> {
            WorkSpecDao workSpecDao = workDatabase.workSpecDao();
            WorkTagDao workTagDao = workDatabase.workTagDao();
            WorkSpec updated = new WorkSpec(id, oldSpec.state, newSpec.workerClassName, newSpec.inputMergerClassName,
                    newSpec.input, newSpec.output, newSpec.initialDelay, newSpec.intervalDuration, newSpec.flexDuration,
                    newSpec.constraints, oldSpec.runAttemptCount, newSpec.backoffPolicy, newSpec.backoffDelayDuration,
                    oldSpec.lastEnqueueTime, newSpec.minimumRetentionDuration, newSpec.scheduleRequestedAt,
                    newSpec.expedited, newSpec.outOfQuotaPolicy, oldSpec.getPeriodCount(), oldSpec.getGeneration() + 1,
                    oldSpec.getNextScheduleTimeOverride(), oldSpec.getNextScheduleTimeOverrideGeneration(), newSpec.getStopReason());
            workSpecDao.updateWorkSpec(EnqueueUtilsKt.wrapInConstraintTrackingWorkerIfNeeded(schedulers, updated));
            workTagDao.deleteByWorkSpecId(id);
            workTagDao.insertTags(id, tags);
            if (!enqueued) {
                workSpecDao.markWorkSpecScheduled(id, -1L);
                workDatabase.workProgressDao().delete(id);
            }
        });
        if (!enqueued) {
            Schedulers.schedule(configuration, workDatabase, schedulers);
        }
    }

    private static String type(WorkSpec spec) {
        return spec.isPeriodic() ? "Periodic" : "OneTime";
    }
}
