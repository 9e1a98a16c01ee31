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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkmanagerJobTest {
    private static final String CHANNEL = "be.tramckrijte.workmanager/foreground_channel_work_manager";
    private WorkManagerImpl workManager;

    @Before
    public void setUp() {
        workManager = TestWork.install(RuntimeEnvironment.getApplication());
    }

    /** J60: initialize, then a one-off Dart task is enqueued for BackgroundWorker, reported scheduled, and cancelled. */
    @Test
    public void dartTaskIsScheduledAfterInitializeAndCancelledByName() throws Exception {
        AppHarness app = new AppHarness();
        Map<String, Object> task = new HashMap<>();
        task.put("isInDebugMode", false);
        task.put("uniqueName", "sync-inbox");
        task.put("taskName", "syncInbox");
        task.put("inputData", "{\"page\":2}");
        task.put("initialDelaySeconds", 600);

        assertEquals("1", app.call(CHANNEL, "registerOneOffTask", task).errorCode);
        assertEquals(0, workManager.getWorkDatabase().workSpecDao().getWorkSpecIdAndStatesForName("sync-inbox").size());

        Map<String, Object> init = new HashMap<>();
        init.put("callbackHandle", 1234L);
        init.put("isInDebugMode", false);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "initialize", init).value);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "registerOneOffTask", task).value);

        List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("sync-inbox").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(infos.get(0).getId().toString());
        assertEquals(BackgroundWorker.class.getName(), spec.workerClassName);
        assertEquals("syncInbox", spec.input.getString(BackgroundWorker.DART_TASK_KEY));
        assertEquals("{\"page\":2}", spec.input.getString(BackgroundWorker.PAYLOAD_KEY));
        assertEquals(600_000L, spec.initialDelay);

        Map<String, Object> byName = new HashMap<>();
        byName.put("uniqueName", "sync-inbox");
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "isScheduledByUniqueName", byName).value);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "cancelTaskByUniqueName", byName).value);
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("sync-inbox").get().get(0).getState());
        assertEquals(Boolean.FALSE, app.call(CHANNEL, "isScheduledByUniqueName", byName).value);
    }
}
