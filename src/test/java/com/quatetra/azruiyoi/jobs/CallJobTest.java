package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;
import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.VoiceCallService;

import app.bridge2.VoiceCallBubble;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallJobTest {
    private static final String CAMERA = "com.quatetra.azruiyoi/call_camera";
    private static final String VOICE = "com.quatetra.azruiyoi/voice_call";

    @Before
    public void freshEngine() {
        FreshProcess.start();
    }

    /**
     * start asks for CAMERA (7314); once granted, with no call service in the foreground, start
     * answers CAMERA_CALL_NOT_STARTED. The event stream's listener gets the camera state at once.
     * Robolectric has no camera, so a start during a call fails, and the failure frees the session
     * for another id.
     */
    @Test
    public void callCameraAsksForThePermissionAndNeedsTheCall() {
        AppHarness app = new AppHarness();
        int mark = app.dart.messagesToDart().size();
        DartExecutor.Reply listen = app.call(CAMERA + "/events", "listen", null);
        assertEquals("success", listen.kind);
        DartExecutor.Message first = app.dart.messagesToDart().get(mark);
        assertEquals(CAMERA + "/events", first.channel);
        assertEquals("event", first.method);
        Map<?, ?> state = (Map<?, ?>) first.arguments;
        assertEquals(Boolean.FALSE, state.get("enabled"));
        assertEquals("front", state.get("facing"));

        DartExecutor.Reply start = app.dart.dartCall(CAMERA, "start", Map.of("sessionId", "s1", "facing", "front"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.done);
        assertEquals(Manifest.permission.CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(7314, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        AndroidSide.grant(Manifest.permission.CAMERA);
        assertTrue(start.done);
        assertEquals("CAMERA_CALL_NOT_STARTED", start.errorCode);

        app.call(VOICE, "start", Map.of("label", "Mei"));
        assertEquals("CAMERA_UNAVAILABLE", app.call(CAMERA, "start", Map.of("sessionId", "s1")).errorCode);
        assertEquals("CAMERA_UNAVAILABLE", app.call(CAMERA, "start", Map.of("sessionId", "s2")).errorCode);
        DartExecutor.Reply frame = app.call(CAMERA, "captureFrame", Map.of("sessionId", "s2"));
        assertEquals("CAMERA_NOT_RUNNING", frame.errorCode);
        app.call(VOICE, "stop", null);
    }

    /** A refusal in the CAMERA dialog answers the start CAMERA_PERMISSION_DENIED. */
    @Test
    public void callCameraRefusedPermissionAnswersDenied() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply start = app.dart.dartCall(CAMERA, "start", Map.of("sessionId", "s1", "facing", "front"));
        shadowOf(Looper.getMainLooper()).idle();
        app.activity.onRequestPermissionsResult(7314, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(start.done);
        assertEquals("CAMERA_PERMISSION_DENIED", start.errorCode);
    }

    /**
     * start runs VoiceCallService in the foreground with the call notification; its 静音 and 挂断
     * actions come back to Dart as mute and hangUp, its tap as restore. Away from the app the call
     * bubble shows: a tap restores the app, a long press opens its menu (静音, 挂断), dragging moves
     * it; stop ends the call.
     */
    @Test
    public void voiceCallRunsItsServiceAndRelaysNotificationActions() throws Exception {
        AppHarness app = new AppHarness();
        DartExecutor.Reply start = app.call(VOICE, "start", Map.of("label", "Mei"));
        assertEquals("success", start.kind);
        assertEquals(Boolean.TRUE, start.value);
        VoiceCallService service = VoiceCallService.instance;
        assertTrue(AndroidSide.screen().contains("notification 1: \"Mei\" \"通话中\" [静音] [挂断]"));
        assertEquals(Boolean.TRUE, app.call(VOICE, "isActive", null).value);

        int mark = app.dart.messagesToDart().size();
        AndroidSide.notification(1, "静音");
        AndroidSide.notification(1, "挂断");
        AndroidSide.notification(1, null);
        AndroidSide.grant(Manifest.permission.SYSTEM_ALERT_WINDOW);
        AndroidSide.background();
        VoiceCallBubble bubble = service.bubble;
        float x = bubble.getParams().x + 10;
        float y = bubble.getParams().y + 10;
        AndroidSide.tap(x, y);
        AndroidSide.background();
        AndroidSide.longPress(x, y);
        assertTrue(AndroidSide.screen().contains("\"通话控制\""));
        AndroidSide.tap("静音");
        // The Dart side tells the call it is muted: the menu offers to unmute, and after unmuting to mute again.
        app.call(VOICE, "update", Map.of("muted", true));
        AndroidSide.longPress(x, y);
        assertTrue(AndroidSide.screen().contains("\"取消静音\""));
        AndroidSide.back();
        app.call(VOICE, "update", Map.of("muted", false));
        AndroidSide.longPress(x, y);
        assertTrue(AndroidSide.screen().contains("\"静音\""));
        AndroidSide.tap("挂断");
        List<String> sent = app.dart.messagesToDart().subList(mark, app.dart.messagesToDart().size()).stream()
                .filter(m -> VOICE.equals(m.channel)).map(m -> m.method).collect(Collectors.toList());
        assertEquals(List.of("mute", "hangUp", "restore", "restore", "mute", "hangUp"), sent);

        // Dragging moves the bubble.
        View view = bubble.getBubbleView();
        int startY = bubble.getParams().y;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 30, 70, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 30, 70, 0));
        assertEquals(startY + 50, bubble.getParams().y);

        assertEquals("success", app.call(VOICE, "stop", null).kind);
        assertNull(VoiceCallService.instance);
        assertEquals(Boolean.FALSE, app.call(VOICE, "isActive", null).value);
    }

    /**
     * An incoming-call launch covers the content with a black layer over the lock screen;
     * clearLockscreen takes both away.
     */
    @Test
    public void incomingCallShowsOverTheLockScreenUntilCleared() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("payload", "asone_incoming_voice_call:{\"callId\":\"c1\"}");
        MainActivity activity = AndroidSide.launch(MainActivity.class, launch).get();
        assertNotNull(activity.overlayLayout);
        assertNotNull(activity.overlayLayout.getParent());
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());

        DartExecutor.Reply clear = DartSide.call(activity.getFlutterEngine().getDartExecutor(),
                "com.quatetra.azruiyoi/voice_permissions", "clearLockscreen", null);
        assertEquals("success", clear.kind);
        assertNull(clear.value);
        assertNull(activity.overlayLayout);
        assertFalse(shadowOf(activity).getShowWhenLocked());
        assertFalse(shadowOf(activity).getTurnScreenOn());
    }
}
