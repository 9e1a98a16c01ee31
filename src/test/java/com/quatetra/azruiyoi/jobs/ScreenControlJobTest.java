package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.graphics.RectF;
import android.os.Looper;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.automation.OcrFrameProcessor;
import app.automation.TextBox;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Screen control, the methods the capability channel forwards to TogetherPlayChannelHandler. */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    private static Map<String, Object> session(String id, int revision, String action) {
        Map<String, Object> args = new HashMap<>();
        args.put("sessionId", id);
        args.put("revision", revision);
        args.put("action", action);
        return args;
    }

    private static Object reason(DartExecutor.Reply refused) {
        assertEquals(refused.toString(), "ACTION_REJECTED", refused.errorCode);
        return ((Map<?, ?>) ((Map<?, ?>) refused.value).get("controlDiagnostics")).get("reason");
    }

    @Test
    public void screenCaptureConsentStartsTheCaptureServiceAndAppsCanBeListed() throws Exception {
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
        // Without a query the list comes from the cache, which a package change clears.
        app.call(CAPABILITY, "listLaunchableApps", new HashMap<>());
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        shadowOf(Looper.getMainLooper()).idle();
        List<?> cached = (List<?>) app.call(CAPABILITY, "listLaunchableApps", new HashMap<>()).value;
        assertTrue(String.valueOf(cached), cached.stream().anyMatch(a -> "com.example.maps".equals(((Map<?, ?>) a).get("packageName"))));

        Map<String, Object> session = new HashMap<>();
        session.put("sessionId", "play-7");
        session.put("revision", 3);
        DartExecutor.Reply capture = app.dart.dartCall(CAPABILITY, "requestScreenCapture", session);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the call waits for the consent screen", capture.done);
        ShadowActivity.IntentForResult consent = shadowOf(app.activity).peekNextStartedActivityForResult();
        assertNotNull(consent);
        assertEquals(8601, consent.requestCode);

        AndroidSide.result(Activity.RESULT_OK, new Intent(), null);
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

    @Test
    public void withTheAccessibilityServiceTheOverlayReadsTheWindowActsAndSendsTheUsersMessage() {
        AppHarness app = new AppHarness();
        AndroidSide.grant(Manifest.permission.BIND_ACCESSIBILITY_SERVICE);
        TogetherPlayAccessibilityService service = TogetherPlayAccessibilityService.instance;
        app.call(CAPABILITY + "_events", "listen", null);

        Map<String, Object> show = session("play-1", 2, null);
        show.put("targetPackage", "com.example.notes");
        show.put("message", "Opening notes");
        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "showOverlay", show).value);
        assertNotNull("the overlay was not added", service.overlayRoot);

        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.example.notes");
        root.setText("New note");
        root.setClickable(true);
        root.setVisibleToUser(true);
        root.setBoundsInScreen(new Rect(0, 0, 100, 50));
        shadowOf(service).setRootInActiveWindow(root);
        Map<?, ?> snapshot = (Map<?, ?>) app.call(CAPABILITY, "readUiSnapshot", session("play-1", 2, null)).value;
        List<?> elements = (List<?>) snapshot.get("elements");
        assertEquals(1, elements.size());
        assertEquals("New note", ((Map<?, ?>) elements.get(0)).get("label"));

        // A refused action (no frame geometry yet) leaves the element ids valid; an action done makes them stale.
        assertEquals("GEOMETRY_UNKNOWN", reason(app.call(CAPABILITY, "dispatchAction", session("play-1", 2, "tap"))));
        Map<String, Object> tap = session("play-1", 2, "tap_element");
        tap.put("element_id", "node:0");
        assertEquals("dispatched", ((Map<?, ?>) app.call(CAPABILITY, "dispatchAction", tap).value).get("status"));
        assertEquals("ELEMENT_STALE", reason(app.call(CAPABILITY, "dispatchAction", tap)));

        // A scroll is answered once checked: verified when its window reported the scroll.
        app.call(CAPABILITY, "readUiSnapshot", session("play-1", 2, null));
        Map<String, Object> scroll = session("play-1", 2, "scroll");
        scroll.put("element_id", "node:0");
        scroll.put("direction", "down");
        DartExecutor.Reply scrolled = app.dart.dartCall(CAPABILITY, "dispatchAction", scroll);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scrolled.done);
        AccessibilityEvent moved = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        moved.setPackageName("com.example.notes");
        service.onAccessibilityEvent(moved);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(scrolled.toString(), Boolean.TRUE, ((Map<?, ?>) scrolled.value).get("scrollVerified"));

        // An element recognized on a frame is tapped at its centre, mapped onto the display.
        Rect display = service.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds();
        assertTrue(service.captureGeometry("play-1", display.width() / 2, display.height() / 2));
        Map<String, Object> recognize = session("play-1", 2, null);
        recognize.put("path", "/data/frame_1.png");
        DartExecutor.Reply text = app.call(CAPABILITY, "recognizeScreenText", recognize);
        assertEquals(text.toString(), "frame_invalid", ((Map<?, ?>) text.value).get("status"));
        service.ocr = new OcrFrameProcessor(service);
        service.ocr.entries.put("ocr:save", new OcrFrameProcessor.SearchTarget("play-1", 2, service.actionEpoch,
                service.currentGeometry(2, "play-1"), new TextBox("Save", 0.4, 0.5, 0.6, 0.6), 0L, List.of()));
        Map<String, Object> tapText = session("play-1", 2, "tap_element");
        tapText.put("element_id", "ocr:save");
        DartExecutor.Reply tapped = app.dart.dartCall(CAPABILITY, "dispatchAction", tapText);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAccessibilityService.GestureDispatch gesture = shadowOf(service).getGesturesDispatched().get(0);
        RectF point = new RectF();
        gesture.description().getStroke(0).getPath().computeBounds(point, true);
        assertEquals(display.width() * 0.5f, point.left, 1f);
        assertEquals(display.height() * 0.55f, point.top, 1f);
        gesture.callback().onCompleted(gesture.description());
        assertEquals(tapped.toString(), "dispatched", ((Map<?, ?>) tapped.value).get("status"));

        DartExecutor.Reply back = app.call(CAPABILITY, "dispatchAction", session("play-1", 2, "back"));
        assertEquals(back.toString(), "dispatched", ((Map<?, ?>) back.value).get("status"));
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        // An older revision is refused.
        DartExecutor.Reply old = app.call(CAPABILITY, "dispatchAction", session("play-1", 1, "back"));
        assertEquals("ACTION_REJECTED", old.errorCode);

        service.inputField.setText("  open the list ");
        service.requestExecutor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<?, ?>> sent = app.dart.messagesToDart().stream()
                .filter(m -> m.channel.equals(CAPABILITY + "_events") && m.arguments instanceof Map)
                .map(m -> (Map<?, ?>) m.arguments)
                .filter(e -> "overlayUserMessage".equals(e.get("event")))
                .collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("play-1", sent.get(0).get("sessionId"));
        assertEquals("open the list", ((Map<?, ?>) sent.get(0).get("payload")).get("text"));

        app.call(CAPABILITY, "stopTogetherPlaySession", session("play-1", 2, null));
        assertNull(service.overlayRoot);
    }
}
