package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J37: screen control, the methods the capability channel forwards to TogetherPlayChannelHandler. */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    @Test
    public void screenCaptureConsentStartsTheCaptureServiceAndAppsCanBeListed() {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        AppHarness app = new AppHarness();

        Map<String, Object> query = new HashMap<>();
        query.put("query", "notes");
        DartExecutor.Reply apps = app.call(CAPABILITY, "listLaunchableApps", query);
        assertEquals(apps.toString(), "success", apps.kind);
        List<?> list = (List<?>) apps.value;
        assertEquals(1, list.size());
        assertEquals("com.example.notes", ((Map<?, ?>) list.get(0)).get("packageName"));

        Map<String, Object> session = new HashMap<>();
        session.put("sessionId", "play-7");
        session.put("revision", 3);
        DartExecutor.Reply capture = app.dart.dartCall(CAPABILITY, "requestScreenCapture", session);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the call waits for the consent screen", capture.done);
        ShadowActivity.IntentForResult consent = shadowOf(app.activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        assertEquals(8601, consent.requestCode);

        shadowOf(app.activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(capture.toString(), Boolean.TRUE, capture.value);
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull("the capture service was not started", started);
        assertEquals(TogetherPlayCaptureService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.quatetra.azruiyoi.togetherplay.START_CAPTURE", started.getAction());
        assertEquals("play-7", started.getStringExtra("session_id"));
        assertEquals(3, started.getIntExtra("control_revision", -1));
        assertEquals(Activity.RESULT_OK, started.getIntExtra("result_code", 0));

        DartExecutor.Reply snapshot = app.call(CAPABILITY, "readUiSnapshot", new HashMap<>());
        assertEquals("ACCESSIBILITY_DISABLED", snapshot.errorCode);
    }
}
