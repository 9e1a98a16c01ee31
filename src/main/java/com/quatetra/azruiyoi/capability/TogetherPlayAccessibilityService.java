package com.quatetra.azruiyoi.capability;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.automation.ControlStateView;
import app.automation.DragTouchListener;
import app.automation.NativeSignals;
import app.automation.OcrFrameProcessor;
import app.automation.OverlayToast;
import app.automation.ScreenGeometry;
import app.automation.ScrollRecord;
import app.automation.ScrollStore;
import app.automation.ScrollVerifyScheduler;
import app.automation.SensitiveTextFilter;
import app.bridge2.CallClickAction;
import app.bridge2.OverlayClickListener;
import app.capture.FrameHandler;
import app.input.ObservationState;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Screen control ("Together Play"): the overlay panel over the controlled app, the UI tree of the
 * active window and gestures. Frame-relative coordinates are mapped to the display through the
 * geometry recorded for the last captured frame.
 */
public final class TogetherPlayAccessibilityService extends AccessibilityService {
    public static volatile TogetherPlayAccessibilityService instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String sessionId;
    public String targetPackage;
    public int revision;
    /** Bumped by every dispatched action: OCR results and element ids of an older epoch are stale. */
    public volatile long actionEpoch;
    /** The frame handler of the capture in flight, while the overlay is hidden for it. */
    public volatile FrameHandler captureSession;
    /** The recognizer of screenshots, whose "ocr:" element ids tap_element takes. */
    public OcrFrameProcessor ocr;

    public WindowManager.LayoutParams overlayParams;
    public View overlayRoot;
    public boolean expanded;
    public ControlStateView stateView;
    public LinearLayout panel;
    public TextView statusView;
    public TextView pendingView;
    public EditText inputField;
    /** The send button and, under requestId, the input field it sends from (one view, two names). */
    public View requestExecutor;
    public TextView requestId;
    /** (requestId, text) of the last message sent from the panel. */
    public Pair pendingState;
    /** Text the assistant asks the user to paste into a field of the controlled app. */
    public String pendingText;
    public String controlState = "preparing";

    private OverlayToast toast;
    private ScreenGeometry geometry;
    private int geometryRevision;
    private String geometrySession;
    private final Map<String, AccessibilityNodeInfo> nodes = new HashMap<>();
    /** The scroll awaiting its check; a scroll event of its window marks it progressed. */
    private final ScrollStore scrollStore = new ScrollStore();
    private long scrollSerial;
    private long nodesEpoch = -1;

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        ObservationState.lastConnectionTransition = "connected";
        ObservationState.lastConnectionTransitionAt = System.currentTimeMillis();
    }

    @Override
    public boolean onUnbind(android.content.Intent intent) {
        removeOverlay();
        if (instance == this) {
            instance = null;
        }
        ObservationState.lastConnectionTransition = "disconnected";
        ObservationState.lastConnectionTransitionAt = System.currentTimeMillis();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || sessionId == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            ObservationState.observedState = String.valueOf(event.getPackageName());
            ObservationState.lastObservedTime = System.currentTimeMillis();
        }
        ScrollRecord scroll = scrollStore.pending;
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && scroll != null
                && scroll.packageName.equals(String.valueOf(event.getPackageName())) && scroll.window == event.getWindowId()) {
            scroll.progressed = true;
        }
    }

    @Override
    public void onInterrupt() {
    }

    public int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public OverlayToast feedback() {
        if (toast == null) {
            toast = new OverlayToast(this);
        }
        return toast;
    }

    /** The panel's short notices. */
    public TogetherPlayAccessibilityService handlePanel() {
        return this;
    }

    public void showToast(String text) {
        feedback().show(text);
    }

    /** Package of the active window's root, or null while no window is readable. */
    public String activePackage() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return null;
        }
        CharSequence pkg = root.getPackageName();
        return pkg == null ? null : pkg.toString();
    }

    // ---- session and overlay ----

    /** Starts or refreshes the control session the overlay belongs to. */
    public void showOverlay(String session, int controlRevision, String target, String state, String message) {
        if (!session.equals(sessionId)) {
            pendingState = null;
            pendingText = null;
            geometry = null;
            nodes.clear();
        }
        sessionId = session;
        revision = controlRevision;
        if (target != null) {
            targetPackage = target;
        }
        if (overlayRoot == null) {
            buildOverlay();
        }
        updateOverlay(state, message, pendingText);
    }

    public void updateOverlay(String state, String message, String textToFill) {
        if (state != null) {
            controlState = state;
        }
        pendingText = textToFill;
        if (stateView != null) {
            stateView.setControlState(controlState);
        }
        if (statusView != null && message != null) {
            statusView.setText(message);
        }
        if (pendingView != null) {
            pendingView.setVisibility(pendingText == null ? View.GONE : View.VISIBLE);
            pendingView.setText(pendingText == null ? "" : "待填文字：" + pendingText + "（点此复制）");
        }
    }

    /** Ends the session: the overlay goes away and element ids, geometry and pending text are dropped. */
    public void endSession(String session) {
        if (session != null && !session.equals(sessionId)) {
            return;
        }
        removeOverlay();
        sessionId = null;
        targetPackage = null;
        pendingState = null;
        pendingText = null;
        geometry = null;
        nodes.clear();
        actionEpoch++;
    }

    public void removeOverlay() {
        View root = overlayRoot;
        overlayRoot = null;
        overlayParams = null;
        stateView = null;
        panel = null;
        statusView = null;
        pendingView = null;
        inputField = null;
        requestId = null;
        requestExecutor = null;
        expanded = false;
        if (toast != null) {
            toast.dismiss();
        }
        if (root != null) {
            try {
                getSystemService(WindowManager.class).removeView(root);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void buildOverlay() {
        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        ControlStateView state = new ControlStateView(this);
        column.addView(state, new LinearLayout.LayoutParams(dp(48), dp(48)));

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xF0FFFFFF);
        box.setPadding(dp(12), dp(8), dp(12), dp(8));
        TextView status = new TextView(this);
        box.addView(status);
        TextView pending = new TextView(this);
        pending.setOnClickListener(new CallClickAction(4, this));
        box.addView(pending);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("告诉助手…");
        box.addView(input);
        LinearLayout buttons = new LinearLayout(this);
        TextView send = new TextView(this);
        send.setText("发送");
        send.setPadding(dp(8), dp(8), dp(8), dp(8));
        send.setOnClickListener(new OverlayClickListener(this, 1, send));
        buttons.addView(send);
        buttons.addView(overlayActionButton("暂停", "pause"));
        buttons.addView(overlayActionButton("继续", "resume"));
        buttons.addView(overlayActionButton("结束", "end"));
        box.addView(buttons);
        box.setVisibility(View.GONE);
        column.addView(box, new LinearLayout.LayoutParams(dp(280), LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(column);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                -3);
        params.gravity = Gravity.TOP | Gravity.START;
        boolean portrait = getResources().getConfiguration().orientation != 2;
        SharedPreferences prefs = getSharedPreferences("together_play_overlay", 0);
        params.x = prefs.getInt(portrait ? "portrait_x" : "landscape_x", getResources().getDisplayMetrics().widthPixels - dp(64));
        params.y = prefs.getInt(portrait ? "portrait_y" : "landscape_y", dp(160));
        clampOverlayX(params);

        state.setOnTouchListener(new DragTouchListener(this, new Ref.FloatRef(), new Ref.FloatRef(), new Ref.IntRef(), new Ref.IntRef(), new Ref.BooleanRef(), ViewConfiguration.get(this).getScaledTouchSlop()));

        overlayRoot = root;
        overlayParams = params;
        stateView = state;
        panel = box;
        statusView = status;
        pendingView = pending;
        inputField = input;
        requestId = input;
        requestExecutor = send;
        expanded = false;
        try {
            getSystemService(WindowManager.class).addView(root, params);
        } catch (RuntimeException failure) {
            overlayRoot = null;
            overlayParams = null;
        }
    }

    private TextView overlayActionButton(String label, final String action) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        button.setOnClickListener(new CallClickAction(3, new Function0() {
            @Override
            public Object invoke() {
                NativeSignals.dispatchSignal("overlayAction", sessionId, MapsKt.mapOf(new Pair("action", action), new Pair("revision", revision)));
                if (!"end".equals(action)) {
                    setExpanded(false);
                }
                return Unit.INSTANCE;
            }
        }));
        return button;
    }

    /** Keeps the collapsed button on screen horizontally. */
    public void clampOverlayX(WindowManager.LayoutParams params) {
        int max = Math.max(0, getResources().getDisplayMetrics().widthPixels - dp(48));
        params.x = Math.max(0, Math.min(params.x, max));
    }

    /** The expanded panel takes focus so its input field can be typed into; collapsed it does not. */
    public void setExpanded(boolean value) {
        expanded = value;
        if (panel != null) {
            panel.setVisibility(value ? View.VISIBLE : View.GONE);
        }
        WindowManager.LayoutParams params = overlayParams;
        if (params == null || overlayRoot == null) {
            return;
        }
        if (value) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        try {
            getSystemService(WindowManager.class).updateViewLayout(overlayRoot, params);
        } catch (RuntimeException ignored) {
        }
    }

    // ---- capture plan: the overlay is kept out of captured frames ----

    public FrameHandler createFrameHandler(String session) {
        final FrameHandler handler = new FrameHandler();
        captureSession = handler;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (overlayRoot != null) {
                    overlayRoot.setVisibility(View.INVISIBLE);
                }
            }
        });
        return handler;
    }

    public void endPlanCapture(FrameHandler handler) {
        if (handler == null || captureSession != handler) {
            return;
        }
        captureSession = null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (overlayRoot != null && captureSession == null) {
                    overlayRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    // ---- geometry ----

    private Rect displayBounds() {
        WindowManager windowManager = getSystemService(WindowManager.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return windowManager.getMaximumWindowMetrics().getBounds();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Records the geometry of a frame the capture service delivered. The frame mirrors the whole
     * display, so it is accepted only while its orientation still matches the display's.
     */
    public boolean captureGeometry(String session, int frameWidth, int frameHeight) {
        if (frameWidth <= 0 || frameHeight <= 0 || sessionId == null || (session != null && !session.equals(sessionId))) {
            return false;
        }
        Rect display = displayBounds();
        int displayWidth = display.width();
        int displayHeight = display.height();
        if (displayWidth <= 0 || displayHeight <= 0 || (frameWidth > frameHeight) != (displayWidth > displayHeight)) {
            return false;
        }
        geometry = new ScreenGeometry(frameWidth, frameHeight, displayWidth, displayHeight, displayWidth, displayHeight, 0.0, 0.0);
        geometryRevision = revision;
        geometrySession = sessionId;
        return true;
    }

    /** The geometry of the last frame, while session and revision are still the ones it was taken in. */
    public ScreenGeometry currentGeometry(int controlRevision, String session) {
        ScreenGeometry current = geometry;
        if (current == null || controlRevision != geometryRevision || session == null || !session.equals(geometrySession) || !session.equals(sessionId)) {
            return null;
        }
        Rect display = displayBounds();
        if (display.width() != current.displayWidth || display.height() != current.displayHeight) {
            return null;
        }
        return current;
    }

    // ---- UI tree ----

    /** Visible nodes of the active window with a label or an action, bounds as fractions of the display. */
    public Map<String, Object> readUiSnapshot(int limit) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        LinkedHashMap<String, Object> snapshot = new LinkedHashMap<>();
        if (root == null) {
            snapshot.put("status", "window_unavailable");
            snapshot.put("elements", new ArrayList<>());
            return snapshot;
        }
        nodes.clear();
        nodesEpoch = actionEpoch;
        Rect display = displayBounds();
        ArrayList<Object> elements = new ArrayList<>();
        ArrayList<AccessibilityNodeInfo> queue = new ArrayList<>();
        queue.add(root);
        boolean truncated = false;
        for (int i = 0; i < queue.size(); i++) {
            AccessibilityNodeInfo node = queue.get(i);
            for (int c = 0; c < node.getChildCount(); c++) {
                AccessibilityNodeInfo child = node.getChild(c);
                if (child != null) {
                    queue.add(child);
                }
            }
            if (!node.isVisibleToUser()) {
                continue;
            }
            String label = nodeLabel(node);
            boolean clickable = node.isClickable();
            boolean scrollable = node.isScrollable();
            boolean editable = node.isEditable();
            if (label == null && !clickable && !scrollable && !editable) {
                continue;
            }
            if (elements.size() >= limit) {
                truncated = true;
                break;
            }
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            String id = "node:" + elements.size();
            nodes.put(id, node);
            CharSequence className = node.getClassName();
            String role = className == null ? "View" : className.toString().substring(className.toString().lastIndexOf('.') + 1);
            LinkedHashMap<String, Object> element = new LinkedHashMap<>();
            element.put("id", id);
            element.put("label", label);
            element.put("role", role);
            element.put("source", "accessibility");
            element.put("clickable", clickable);
            element.put("scrollable", scrollable);
            element.put("editable", editable);
            List<Double> box = new ArrayList<>();
            box.add((double) bounds.left / display.width());
            box.add((double) bounds.top / display.height());
            box.add((double) bounds.right / display.width());
            box.add((double) bounds.bottom / display.height());
            element.put("bounds", box);
            elements.add(element);
        }
        CharSequence pkg = root.getPackageName();
        snapshot.put("status", "ok");
        snapshot.put("packageName", pkg == null ? null : pkg.toString());
        snapshot.put("revision", revision);
        snapshot.put("generation", actionEpoch);
        snapshot.put("elements", elements);
        snapshot.put("truncated", truncated);
        return snapshot;
    }

    /** Text or description of a node; password fields and sensitive fields are never read out. */
    private static String nodeLabel(AccessibilityNodeInfo node) {
        if (node.isPassword()) {
            return null;
        }
        CharSequence text = node.getText();
        if (text == null || text.length() == 0) {
            text = node.getContentDescription();
        }
        if (text == null || text.length() == 0) {
            return null;
        }
        String label = text.toString();
        if (node.isEditable() && SensitiveTextFilter.containsSensitiveKeyword(label + " " + node.getHintText())) {
            return null;
        }
        return label.length() > 200 ? label.substring(0, 200) : label;
    }

    // ---- actions ----

    /**
     * Runs one action of the current session and revision; reply gets (result, null) or
     * (diagnostics, message). Every action accepted moves the action epoch.
     */
    public void dispatchAction(Map args, final Function2 reply) {
        Object action = args.get("action");
        Object session = args.get("sessionId");
        Object rev = args.get("revision");
        if (sessionId == null || !sessionId.equals(session)) {
            reply.invoke(diagnostics("SESSION_ENDED"), "本次控制已结束");
            return;
        }
        if (rev instanceof Number && ((Number) rev).intValue() != revision) {
            reply.invoke(diagnostics("REVISION_CHANGED"), "控制状态已变化，请重新观察");
            return;
        }
        String target = targetPackage;
        String active = activePackage();
        if (target != null && active != null && !target.equals(active)) {
            reply.invoke(diagnostics("TARGET_CHANGED"), "已离开目标 App，请返回后继续");
            return;
        }
        // The epoch moves only once the action is accepted, just before it runs.
        final long epoch = actionEpoch + 1;
        final Map<String, Object> done = MapsKt.mapOf(new Pair("status", "dispatched"), new Pair("action", action), new Pair("generation", epoch));
        if ("back".equals(action) || "home".equals(action) || "recents".equals(action)) {
            int global = "back".equals(action) ? GLOBAL_ACTION_BACK : "home".equals(action) ? GLOBAL_ACTION_HOME : GLOBAL_ACTION_RECENTS;
            actionEpoch = epoch;
            answer(reply, performGlobalAction(global), done, "系统操作未执行");
            return;
        }
        if ("wait".equals(action)) {
            actionEpoch = epoch;
            reply.invoke(done, null);
            return;
        }
        if ("input_text".equals(action)) {
            AccessibilityNodeInfo field = findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            Object text = args.get("text");
            if (field == null || !field.isEditable() || field.isPassword() || !(text instanceof String)
                    || SensitiveTextFilter.containsSensitiveKeyword(field.getViewIdResourceName() + " " + field.getHintText())) {
                reply.invoke(diagnostics("FIELD_UNAVAILABLE"), "没有可以填写的输入框");
                return;
            }
            actionEpoch = epoch;
            Bundle arguments = new Bundle();
            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, (String) text);
            answer(reply, field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments), done, "输入未执行");
            return;
        }
        if ("tap_element".equals(action) && String.valueOf(args.get("element_id")).startsWith("ocr:")) {
            tapRecognized(String.valueOf(args.get("element_id")), epoch, done, reply);
            return;
        }
        if ("tap_element".equals(action) || "scroll".equals(action)) {
            AccessibilityNodeInfo node = nodesEpoch == actionEpoch ? nodes.get(String.valueOf(args.get("element_id"))) : null;
            if (node == null) {
                reply.invoke(diagnostics("ELEMENT_STALE"), "界面元素已变化，请重新观察");
                return;
            }
            actionEpoch = epoch;
            if ("scroll".equals(action)) {
                boolean forward = "down".equals(args.get("direction")) || "right".equals(args.get("direction"));
                Rect bounds = new Rect();
                node.getBoundsInScreen(bounds);
                final long serial = ++scrollSerial;
                scrollStore.pending = new ScrollRecord(serial, String.valueOf(node.getPackageName()), node.getWindowId(), bounds, String.valueOf(args.get("direction")));
                if (!node.performAction(forward ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)) {
                    scrollStore.pending = null;
                    reply.invoke(diagnostics("ACTION_NOT_PERFORMED"), "滚动未执行");
                    return;
                }
                // Checked shortly after: scrollVerified tells whether the window reported the scroll.
                final Object scrolledSession = session;
                new ScrollVerifyScheduler(1, mainHandler, scrollStore, serial, () -> scrolledSession.equals(sessionId), reply).invoke(done, null);
                return;
            }
            if (node.isClickable()) {
                answer(reply, node.performAction(AccessibilityNodeInfo.ACTION_CLICK), done, "点击未执行");
                return;
            }
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            Path path = new Path();
            path.moveTo(bounds.exactCenterX(), bounds.exactCenterY());
            gesture(path, 60L, done, reply);
            return;
        }
        ScreenGeometry frame = currentGeometry(revision, sessionId);
        if (frame == null) {
            reply.invoke(diagnostics("GEOMETRY_UNKNOWN"), "画面位置无法确认，请重新观察");
            return;
        }
        if ("tap".equals(action)) {
            actionEpoch = epoch;
            Path path = new Path();
            path.moveTo(toDisplayX(frame, args.get("x")), toDisplayY(frame, args.get("y")));
            gesture(path, 60L, done, reply);
            return;
        }
        if ("swipe".equals(action)) {
            actionEpoch = epoch;
            Path path = new Path();
            path.moveTo(toDisplayX(frame, args.get("startX")), toDisplayY(frame, args.get("startY")));
            path.lineTo(toDisplayX(frame, args.get("endX")), toDisplayY(frame, args.get("endY")));
            Object duration = args.get("durationMs");
            long ms = duration instanceof Number ? Math.max(50L, Math.min(((Number) duration).longValue(), 3000L)) : 350L;
            gesture(path, ms, done, reply);
            return;
        }
        reply.invoke(diagnostics("UNSUPPORTED_ACTION"), "不支持的操作");
    }

    /**
     * Taps the centre of a recognized element, while session, revision, action epoch and frame
     * geometry are still the ones it was recognized under.
     */
    private void tapRecognized(String id, long epoch, Map<String, Object> done, Function2 reply) {
        OcrFrameProcessor.SearchTarget target = ocr == null ? null : ocr.entries.get(id);
        ScreenGeometry frame = currentGeometry(revision, sessionId);
        if (target == null || frame == null || !target.session.equals(sessionId) || target.revision != revision
                || target.actionEpoch != actionEpoch || !frame.equals(target.geometry)) {
            reply.invoke(diagnostics("ELEMENT_STALE"), "界面元素已变化，请重新观察");
            return;
        }
        actionEpoch = epoch;
        Path path = new Path();
        path.moveTo(toDisplayX(frame, (target.box.left + target.box.right) / 2), toDisplayY(frame, (target.box.top + target.box.bottom) / 2));
        gesture(path, 60L, done, reply);
    }

    private static float toDisplayX(ScreenGeometry frame, Object value) {
        double x = value instanceof Number ? ((Number) value).doubleValue() : 0.5;
        return (float) (Math.max(0.0, Math.min(1.0, x)) * frame.scaleX + frame.offsetX);
    }

    private static float toDisplayY(ScreenGeometry frame, Object value) {
        double y = value instanceof Number ? ((Number) value).doubleValue() : 0.5;
        return (float) (Math.max(0.0, Math.min(1.0, y)) * frame.scaleY + frame.offsetY);
    }

    private Map<String, Object> diagnostics(String reason) {
        return MapsKt.mapOf(new Pair("controlDiagnostics", MapsKt.mapOf(
                new Pair("reason", reason),
                new Pair("expectedPackage", targetPackage),
                new Pair("revision", revision),
                new Pair("at", SystemClock.elapsedRealtime()))));
    }

    private void answer(Function2 reply, boolean performed, Map<String, Object> done, String message) {
        if (performed) {
            reply.invoke(done, null);
        } else {
            reply.invoke(diagnostics("ACTION_NOT_PERFORMED"), message);
        }
    }

    private void gesture(Path path, long durationMs, final Map<String, Object> done, final Function2 reply) {
        GestureDescription description = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0L, durationMs))
                .build();
        boolean accepted = dispatchGesture(description, new GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                reply.invoke(done, null);
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                reply.invoke(diagnostics("GESTURE_CANCELLED"), "手势被系统取消");
            }
        }, mainHandler);
        if (!accepted) {
            reply.invoke(diagnostics("GESTURE_REJECTED"), "手势未被系统接受");
        }
    }
}
