package app.bridge3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.automation.CaptureTask;
import app.automation.OcrFrameProcessor;
import app.bridge2.MethodCallTask;
import app.bridge2.ResultCallback;
import app.input.ObservationState;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The screen-control ("Together Play") methods CapabilityChannelHandler forwards: the overlay,
 * the UI tree and actions through the accessibility service, frames through the capture service.
 */
public final class TogetherPlayChannelHandler {
    public static final int SCREEN_CAPTURE_REQUEST_CODE = 8601;

    /** The activity; CapabilityChannelHandler sets it as activity. */
    public Activity context;
    /** The requestScreenCapture call waiting for the consent screen, with its session and revision. */
    public MethodChannel.Result pendingResult;
    public String sessionId;
    public int controlRevision;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public OcrFrameProcessor ocr;

    public Activity getActivity() {
        return context;
    }

    public void setActivity(Activity activity) {
        this.context = activity;
    }

    public void handle(MethodCall call, final MethodChannel.Result result) {
        TogetherPlayAccessibilityService service = TogetherPlayAccessibilityService.instance;
        String session = call.argument("sessionId");
        Integer revision = call.argument("revision");
        switch (call.method) {
            case "getScreenControlReadiness": {
                Map<String, Object> readiness = new LinkedHashMap<>();
                TogetherPlayCaptureService capture = TogetherPlayCaptureService.instance;
                readiness.put("accessibilityEnabled", service != null);
                readiness.put("captureActive", capture != null && capture.mediaProjection != null);
                readiness.put("captureSessionId", capture != null ? capture.sessionId : null);
                readiness.put("overlayVisible", service != null && service.overlayRoot != null);
                readiness.put("sessionId", service != null ? service.sessionId : null);
                readiness.put("revision", service != null ? service.revision : null);
                readiness.put("targetPackage", service != null ? service.targetPackage : null);
                readiness.put("activePackage", service != null ? service.activePackage() : null);
                result.success(readiness);
                return;
            }
            case "readObservationState": {
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("observedState", ObservationState.observedState);
                state.put("lastObservedTime", ObservationState.lastObservedTime);
                state.put("lastConnectionTransition", ObservationState.lastConnectionTransition);
                state.put("lastConnectionTransitionAt", ObservationState.lastConnectionTransitionAt);
                state.put("activePackage", service != null ? service.activePackage() : null);
                state.put("actionEpoch", service != null ? service.actionEpoch : null);
                result.success(state);
                return;
            }
            case "listLaunchableApps": {
                String query = call.argument("query");
                boolean includeSystem = Boolean.TRUE.equals(call.argument("includeSystem"));
                executor.execute(new MethodCallTask(query, call, this, includeSystem, result));
                return;
            }
            case "launchApp": {
                String packageName = call.argument("packageName");
                Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch == null) {
                    result.error("APP_NOT_FOUND", "未找到可以打开的应用", null);
                    return;
                }
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (service != null && session != null && session.equals(service.sessionId)) {
                    service.targetPackage = packageName;
                }
                context.startActivity(launch);
                result.success(true);
                return;
            }
            case "openCapabilitySettings": {
                String capability = call.argument("capability");
                Intent intent;
                if ("android.accessibility_gestures".equals(capability) || "android.together_play_overlay".equals(capability) || "accessibility".equals(capability)) {
                    intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                }
                context.startActivity(intent);
                result.success(true);
                return;
            }
            case "returnFromScreenControl": {
                Intent back = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (service != null) {
                    service.setExpanded(false);
                }
                context.startActivity(back);
                result.success(true);
                return;
            }
            case "requestScreenCapture": {
                if (pendingResult != null) {
                    result.error("CAPTURE_BUSY", "正在等待上一次授权", null);
                    return;
                }
                if (session == null || session.trim().isEmpty()) {
                    result.error("INVALID_ARGUMENT", "缺少会话", null);
                    return;
                }
                TogetherPlayCaptureService capture = TogetherPlayCaptureService.instance;
                if (capture != null && capture.mediaProjection != null && session.equals(capture.sessionId)) {
                    result.success(true);
                    return;
                }
                // A capture still running for another session would keep the new start from taking effect.
                if (capture != null && capture.mediaProjection != null) {
                    context.startService(new Intent(context, TogetherPlayCaptureService.class)
                            .setAction("com.quatetra.azruiyoi.togetherplay.STOP_CAPTURE")
                            .putExtra("session_id", capture.sessionId));
                }
                pendingResult = result;
                sessionId = session;
                controlRevision = revision == null ? 0 : revision;
                MediaProjectionManager manager = context.getSystemService(MediaProjectionManager.class);
                context.startActivityForResult(manager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
                return;
            }
            case "captureFrame": {
                if (session == null) {
                    result.error("INVALID_ARGUMENT", "缺少会话", null);
                    return;
                }
                Number timeout = call.argument("timeoutMs");
                long deadline = SystemClock.uptimeMillis() + (timeout == null ? 5000L : timeout.longValue());
                // The readiness poll answers once: CaptureTask mode 0 runs TargetReadyChecker.
                mainHandler.post(new CaptureTask(new Ref.BooleanRef(), deadline, mainHandler, session, revision, result, 0));
                return;
            }
            case "stopTogetherPlaySession": {
                if (service != null) {
                    service.endSession(session);
                }
                if (ocr != null) {
                    ocr.invalidate(session);
                }
                TogetherPlayCaptureService capture = TogetherPlayCaptureService.instance;
                if (capture != null) {
                    Intent stop = new Intent(context, TogetherPlayCaptureService.class)
                            .setAction("com.quatetra.azruiyoi.togetherplay.STOP_CAPTURE")
                            .putExtra("session_id", session);
                    context.startService(stop);
                }
                result.success(null);
                return;
            }
            default:
                break;
        }
        // The rest need the accessibility service.
        if (service == null) {
            result.error("ACCESSIBILITY_DISABLED", "请先开启屏幕控制无障碍服务", null);
            return;
        }
        switch (call.method) {
            case "showOverlay": {
                if (session == null) {
                    result.error("INVALID_ARGUMENT", "缺少会话", null);
                    return;
                }
                service.showOverlay(session, revision == null ? 0 : revision, call.argument("targetPackage"), call.argument("state"), call.argument("message"));
                result.success(true);
                return;
            }
            case "updateOverlay": {
                if (session != null && !session.equals(service.sessionId)) {
                    result.error("SESSION_ENDED", "本次控制已结束", null);
                    return;
                }
                if (revision != null) {
                    service.revision = revision;
                }
                String message = call.argument("message");
                service.updateOverlay(call.argument("state"), message, call.argument("pendingText"));
                TogetherPlayCaptureService capture = TogetherPlayCaptureService.instance;
                if (capture != null) {
                    if (service.sessionId != null && service.sessionId.equals(capture.sessionId)) {
                        capture.revision = service.revision;
                    }
                    capture.updateNotification(message, service.sessionId);
                }
                result.success(true);
                return;
            }
            case "hideOverlay":
                service.removeOverlay();
                result.success(null);
                return;
            case "readUiSnapshot": {
                Number limit = call.argument("limit");
                result.success(service.readUiSnapshot(limit == null ? 200 : Math.max(1, Math.min(limit.intValue(), 500))));
                return;
            }
            case "dispatchAction": {
                Map args = call.arguments instanceof Map ? (Map) call.arguments : Collections.emptyMap();
                service.dispatchAction(args, new ResultCallback(result, 1));
                return;
            }
            case "recognizeScreenText": {
                if (ocr == null) {
                    ocr = new OcrFrameProcessor(context.getApplicationContext());
                }
                // tap_element resolves the "ocr:" ids this recognition hands out.
                service.ocr = ocr;
                Number generation = call.argument("generation");
                Map args = call.arguments instanceof Map ? (Map) call.arguments : Collections.emptyMap();
                ocr.recognize(session == null ? "" : session, revision == null ? 0 : revision,
                        generation == null ? service.actionEpoch : generation.longValue(),
                        String.valueOf(call.<String>argument("path")), args, new Function1() {
                            @Override
                            public Object invoke(Object reply) {
                                result.success(reply);
                                return Unit.INSTANCE;
                            }
                        });
                return;
            }
            default:
                result.notImplemented();
        }
    }

    public List queryLaunchableApps(String query, boolean includeSystem) {
        return launchableApps(context, query, includeSystem);
    }

    /**
     * Apps with a launcher entry, this app left out, sorted by label; query filters label and package
     * name. It fills PackageListCache, and answers the capability channel's getLaunchableApps (system apps included).
     */
    public static List launchableApps(Context context, String query, boolean includeSystem) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(main, 0);
        String needle = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        LinkedHashMap<String, Map<String, Object>> apps = new LinkedHashMap<>();
        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) || apps.containsKey(packageName)) {
                continue;
            }
            ApplicationInfo app = info.activityInfo.applicationInfo;
            boolean system = app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (system && !includeSystem) {
                continue;
            }
            String label = String.valueOf(info.loadLabel(pm));
            if (needle != null && !needle.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(needle) && !packageName.toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("packageName", packageName);
            entry.put("label", label);
            entry.put("system", system);
            apps.put(packageName, entry);
        }
        ArrayList<Map<String, Object>> list = new ArrayList<>(apps.values());
        list.sort((a, b) -> String.valueOf(a.get("label")).compareTo(String.valueOf(b.get("label"))));
        return list;
    }
}
