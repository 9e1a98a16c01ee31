package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.AppRecoveryActivity;
import com.quatetra.azruiyoi.DartSide;
import com.quatetra.azruiyoi.FreshProcess;
import com.quatetra.azruiyoi.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher shortcut action and the recovery channel with its recovery activity. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryJobTest {
    private static final String RECOVERY = "com.quatetra.azruiyoi/recovery";

    private final Application context = RuntimeEnvironment.getApplication();

    private SharedPreferences recoveryPrefs() {
        return context.getSharedPreferences("azruiyoi_app_recovery", Context.MODE_PRIVATE);
    }

    /** The activities the app has started, the newest last, each with its action or component. */
    private String started() {
        StringBuilder names = new StringBuilder();
        for (Intent intent; (intent = shadowOf(context).getNextStartedActivity()) != null; ) {
            names.insert(0, (intent.getAction() != null ? intent.getAction() : intent.getComponent().getShortClassName()) + " ");
        }
        return names.toString().trim();
    }

    @Test
    public void launcherShortcutActionIsHandedToDartOnce() {
        FreshProcess.start();
        Intent shortcut = new Intent(context, MainActivity.class).setAction("com.quatetra.azruiyoi.action.OPEN_DIAGNOSTICS");
        MainActivity activity = AndroidSide.launch(MainActivity.class, shortcut).get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        String channel = "com.quatetra.azruiyoi/launcher_shortcut";

        DartExecutor.Reply first = DartSide.call(dart, channel, "consumeLaunchAction", null);
        assertEquals("success", first.kind);
        assertEquals("com.quatetra.azruiyoi.action.OPEN_DIAGNOSTICS", first.value);
        assertNull(DartSide.call(dart, channel, "consumeLaunchAction", null).value);
    }

    /** Safe restart opens the recovery activity, which relaunches the app; Dart reads the outcome once. */
    @Test
    public void safeRestartRelaunchesTheAppAndLogsTheOutcome() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply reply = app.call(RECOVERY, "safeRestart", null);
        assertEquals("success", reply.kind);
        assertEquals(Boolean.TRUE, reply.value);

        Map<?, ?> outcome = (Map<?, ?>) app.call(RECOVERY, "consumePendingRecovery", null).value;
        assertEquals("safe_restart", outcome.get("action"));
        assertEquals("success", outcome.get("result"));
        assertEquals("com.quatetra.azruiyoi.action.RECOVERY_RESTART .MainActivity", started());
    }

    /** The recovery activity opens the system app-info page. */
    @Test
    public void applicationDetailsOpenTheSystemAppInfoPage() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply reply = app.call(RECOVERY, "openApplicationDetails", null);
        assertEquals(Boolean.TRUE, reply.value);

        assertEquals("com.quatetra.azruiyoi.action.RECOVERY_APP_INFO " + Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started());
        assertEquals("open_app_info", recoveryPrefs().getString("action", null));
        assertEquals("success", recoveryPrefs().getString("result", null));
    }

    @Test
    public void pendingRecoveryIsReadOnceThenCleared() {
        recoveryPrefs().edit()
                .putString("action", "safe_restart")
                .putString("result", "success")
                .putLong("timestamp_ms", 1_700_000_000_000L)
                .putString("detail", "processes=2")
                .commit();
        AppHarness app = new AppHarness();

        DartExecutor.Reply first = app.call(RECOVERY, "consumePendingRecovery", null);
        assertEquals("success", first.kind);
        Map<?, ?> record = (Map<?, ?>) first.value;
        assertEquals("safe_restart", record.get("action"));
        assertEquals("success", record.get("result"));
        assertEquals(1_700_000_000_000L, record.get("timestamp_ms"));
        assertEquals("processes=2", record.get("detail"));

        DartExecutor.Reply second = app.call(RECOVERY, "consumePendingRecovery", null);
        assertEquals("success", second.kind);
        assertNull(second.value);
        assertFalse(recoveryPrefs().contains("action"));
    }

    @Test
    public void runtimeDiagnosticsSnapshotDescribesThisActivity() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply reply = app.call(RECOVERY, "runtimeDiagnosticsSnapshot",
                Collections.singletonMap("includeAudioState", false));
        assertEquals("success", reply.kind);
        Map<?, ?> snapshot = (Map<?, ?>) reply.value;
        assertEquals(app.activity.instanceId, snapshot.get("activityInstance"));
        assertEquals(Boolean.FALSE, snapshot.get("restoredInstanceState"));
        // The previous run of this process recorded nothing, then this start recorded "created".
        assertEquals("unavailable", snapshot.get("previousActivityEvent"));
        Map<?, ?> capture = (Map<?, ?>) snapshot.get("runtimeCapture");
        assertEquals("available", capture.get("status"));
    }

    @Test
    public void crashEvidenceIsReportedThenRemovedWhenTurnedOff() throws Exception {
        AppHarness app = new AppHarness();
        File evidence = new File(context.getFilesDir(), "native-java-crash.evidence");
        assertEquals(Boolean.TRUE, app.call(RECOVERY, "configureNativeCrashEvidence", Collections.singletonMap("enabled", true)).value);
        // A path that is not a string kills the photo picker's worker thread; the installed handler writes the evidence.
        app.dart.dartCall("com.quatetra.azruiyoi/photo_picker", "releaseImages", Collections.singletonMap("paths", List.of(42)));
        for (long end = System.currentTimeMillis() + 5_000; !evidence.exists() && System.currentTimeMillis() < end; ) Thread.sleep(5);
        Map<?, ?> snapshot = (Map<?, ?>) app.call(RECOVERY, "runtimeDiagnosticsSnapshot",
                Collections.singletonMap("includeAudioState", false)).value;
        Map<?, ?> crash = (Map<?, ?>) snapshot.get("javaCrash");
        assertEquals(String.valueOf(crash), "available", crash.get("status"));
        assertEquals(Process.myPid(), crash.get("processId"));
        assertTrue(String.valueOf(crash.get("stack")).contains("ImageImportTask"));

        DartExecutor.Reply reply = app.call(RECOVERY, "configureNativeCrashEvidence",
                Collections.singletonMap("enabled", false));
        assertEquals("success", reply.kind);
        assertEquals(Boolean.TRUE, reply.value);
        assertFalse(evidence.exists());
    }
}
