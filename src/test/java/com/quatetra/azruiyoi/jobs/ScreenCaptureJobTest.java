package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";
    private static final String EVENTS = "com.quatetra.azruiyoi/capability_events";
    private static final String PREFIX = "com.quatetra.azruiyoi.togetherplay.";

    private static List<Map<?, ?>> signals(AppHarness app) {
        return app.dart.messagesToDart().stream()
                .filter(m -> m.channel.equals(EVENTS) && m.method.equals("event"))
                .map(m -> (Map<?, ?>) m.arguments)
                .collect(Collectors.toList());
    }

    private static Intent captureStart(AppHarness app) {
        return shadowOf(app.activity).getAllStartedServices().stream()
                .filter(i -> TogetherPlayCaptureService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /** The consent screen's answer: cancelled answers false; given, it starts the capture service for the session. */
    @Test
    public void consentStartsTheCaptureServiceForTheSession() throws Exception {
        AppHarness app = new AppHarness();
        DartExecutor.Reply refused = app.dart.dartCall(CAPABILITY, "requestScreenCapture", Map.of("sessionId", "s1"));
        AndroidSide.result(Activity.RESULT_CANCELED, null, null);
        assertEquals(Boolean.FALSE, refused.value);
        assertNull(captureStart(app));

        DartExecutor.Reply consent = app.dart.dartCall(CAPABILITY, "requestScreenCapture", Map.of("sessionId", "s1"));
        AndroidSide.result(Activity.RESULT_OK, new Intent(), null);
        assertEquals(Boolean.TRUE, consent.value);
        Intent start = captureStart(app);
        assertEquals(PREFIX + "START_CAPTURE", start.getAction());
        assertEquals("s1", start.getStringExtra("session_id"));
        assertEquals(Activity.RESULT_OK, start.getIntExtra("result_code", 0));
    }

    /**
     * Without MediaProjection consent (none can be given here) START shows the foreground
     * notification with Pause/Stop actions, reports captureRevoked{missing_consent} and stops;
     * PAUSE and STOP report their overlay actions to Dart.
     */
    @Test
    public void captureCommandsWithoutConsent() {
        AppHarness app = new AppHarness();
        assertEquals("success", app.call(EVENTS, "listen", null).kind);
        ServiceController<TogetherPlayCaptureService> controller = Robolectric.buildService(TogetherPlayCaptureService.class).create();
        TogetherPlayCaptureService service = controller.get();

        Intent start = new Intent(app.activity, TogetherPlayCaptureService.class)
                .setAction(PREFIX + "START_CAPTURE").putExtra("session_id", "s1").putExtra("result_code", 0);
        assertEquals(2, service.onStartCommand(start, 0, 1));
        shadowOf(Looper.getMainLooper()).idle();

        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(8610, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("together_play_capture", foreground.getChannelId());
        assertEquals(2, foreground.actions.length);
        ShadowPendingIntent pause = shadowOf(foreground.actions[0].actionIntent);
        ShadowPendingIntent stop = shadowOf(foreground.actions[1].actionIntent);
        assertTrue(pause.isServiceIntent());
        assertEquals(8611, pause.getRequestCode());
        assertEquals(PREFIX + "PAUSE_CAPTURE", pause.getSavedIntent().getAction());
        assertEquals(8612, stop.getRequestCode());
        assertEquals(PREFIX + "STOP_CAPTURE", stop.getSavedIntent().getAction());

        Map<?, ?> revoked = signals(app).get(0);
        assertEquals("captureRevoked", revoked.get("event"));
        assertEquals("s1", revoked.get("sessionId"));
        assertEquals("missing_consent", ((Map<?, ?>) revoked.get("payload")).get("reason"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A pause or stop naming another session is ignored; one without a session id applies.
        service.onStartCommand(new Intent(PREFIX + "PAUSE_CAPTURE").putExtra("session_id", "old"), 0, 2);
        service.onStartCommand(new Intent(PREFIX + "PAUSE_CAPTURE"), 0, 3);
        service.onStartCommand(new Intent(PREFIX + "STOP_CAPTURE"), 0, 4);
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<?, ?>> after = signals(app);
        assertEquals(3, after.size());
        assertEquals("overlayAction", after.get(1).get("event"));
        assertEquals("pause", ((Map<?, ?>) after.get(1).get("payload")).get("action"));
        assertEquals("end", ((Map<?, ?>) after.get(2).get("payload")).get("action"));
    }
}
