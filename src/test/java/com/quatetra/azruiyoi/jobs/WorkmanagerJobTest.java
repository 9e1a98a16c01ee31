package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;


import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.quatetra.azruiyoi.AppHarness;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkmanagerJobTest {
    private static final String CHANNEL = "be.tramckrijte.workmanager/foreground_channel_work_manager";
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
    }

    private void initialize() {
        Map<String, Object> init = new HashMap<>();
        init.put("callbackHandle", 1234L);
        init.put("isInDebugMode", false);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "initialize", init).value);
    }

    private static Map<String, Object> task(String uniqueName, String tag) {
        Map<String, Object> task = new HashMap<>();
        task.put("isInDebugMode", false);
        task.put("uniqueName", uniqueName);
        task.put("taskName", "syncInbox");
        task.put("tag", tag);
        task.put("inputData", "{\"page\":2}");
        task.put("initialDelaySeconds", 600);
        return task;
    }

    private boolean scheduled(String uniqueName) {
        return (Boolean) app.call(CHANNEL, "isScheduledByUniqueName", Map.of("uniqueName", uniqueName)).value;
    }

    /** With WorkManager as the app's start left it, initialize, then a one-off Dart task is enqueued for BackgroundWorker, reported scheduled, and cancelled. */
    @Test
    public void dartTaskIsScheduledAfterInitializeAndCancelledByName() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app.activity);
        assertEquals("1", app.call(CHANNEL, "registerOneOffTask", task("sync-inbox", null)).errorCode);
        assertEquals(0, workManager.getWorkInfosForUniqueWork("sync-inbox").get().size());

        initialize();
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "registerOneOffTask", task("sync-inbox", null)).value);
        List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("sync-inbox").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        // Room refuses the main thread for the app's database: read on WorkManager's task thread.
        FutureTask<WorkSpec> read = new FutureTask<>(
            () -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(infos.get(0).getId().toString()));
        workManager.getWorkTaskExecutor().executeOnTaskThread(read);
        WorkSpec spec = read.get();
        assertEquals(BackgroundWorker.class.getName(), spec.workerClassName);
        assertEquals("syncInbox", spec.input.getString(BackgroundWorker.DART_TASK_KEY));
        assertEquals("{\"page\":2}", spec.input.getString(BackgroundWorker.PAYLOAD_KEY));
        assertEquals(600_000L, spec.initialDelay);

        assertEquals(true, scheduled("sync-inbox"));
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "cancelTaskByUniqueName", Map.of("uniqueName", "sync-inbox")).value);
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("sync-inbox").get().get(0).getState());
        assertEquals(false, scheduled("sync-inbox"));
    }

    /** A cancel by tag, and of all tasks, has happened when it is answered. */
    @Test
    public void cancelsByTagAndOfAllAreDoneWhenAnswered() {
        initialize();
        app.call(CHANNEL, "registerOneOffTask", task("sync-inbox", "inbox"));
        app.call(CHANNEL, "registerOneOffTask", task("sync-outbox", null));
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "cancelTaskByTag", Map.of("tag", "inbox")).value);
        assertEquals(false, scheduled("sync-inbox"));
        assertEquals(true, scheduled("sync-outbox"));
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "cancelAllTasks", Map.of()).value);
        assertEquals(false, scheduled("sync-outbox"));
    }
}
