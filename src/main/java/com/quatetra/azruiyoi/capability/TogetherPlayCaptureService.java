/*
 * Runs a foreground service that holds a user-granted MediaProjection, mirrors the screen into an
 * ImageReader through a VirtualDisplay, and turns single frames into PNG files on request. Intents
 * drive it: START_CAPTURE with consent data sets up the projection, reader and display for one
 * session, while PAUSE_CAPTURE and STOP_CAPTURE act only for the current session and report
 * through NativeSignals. Callers ask for a frame with startCapture, which posts work to the
 * dedicated capture thread. handleImage then reads frames through captureFrame and skips
 * near-black ones, and finishCapture ends each attempt at most once and moves the outcome to the
 * main thread. Session id, revision, projection and reader are shared by these paths, and
 * updateDisplaySize rebuilds the reader when the screen size changes.
 */
package com.quatetra.azruiyoi.capability;

import app.capture.FrameHandler;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import androidx.core.content.IntentCompat;

import app.task.RunnableTask;

import kotlin.ranges.IntProgression;

import app.capture.CaptureState;

import kotlin.text.StringsKt;

import app.dispatch.MappingLambda;

import app.channel.TaskRunnable;

import app.automation.CaptureErrorCallback;
import app.automation.ScreenControlTask;
import app.automation.CaptureTask;
import app.automation.DeferredAction;
import app.automation.DispatchTask;
import app.automation.NativeSignals;
import app.automation.ProjectionCallback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import app.logging.LogFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import t.NotificationBuilder;

import kotlin.ranges.RangesKt;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;

import kotlin.io.FilesKt;

public final class TogetherPlayCaptureService extends Service {
    /**
     * Background thread started in onCreate; its looper backs captureHandler, which receives
     * capture tasks, status updates, teardown and the virtual display's callbacks.
     */
    public HandlerThread captureThread;
    public Handler captureHandler;
    public MediaProjection mediaProjection;
    public int width;
    public int height;
    public int densityDpi;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    /**
     * Session that owns the current projection. Commands, frame requests and notification updates
     * are all compared against it, and it is set only when a START_CAPTURE carries valid consent.
     */
    public String sessionId;
    /**
     * Control revision read from the START_CAPTURE extra, 0 when absent, and echoed in the end,
     * pause and start signals and in every saved frame's map.
     */
    public int revision;
    /**
     * Error hook for an in-flight capture; finishCapture clears it and updateDisplaySize invokes
     * it with CAPTURE_CHANGED when the size changes.
     */
    public CaptureErrorCallback captureCallback;
    /**
     * Hash text of the previously saved PNG; captureFrame compares against it to flag duplicates
     * and then overwrites it.
     */
    public String lastContentHash;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Claimed by startCapture's compare-and-set so only one frame request runs at a time; while it
     * is true a second caller gets CAPTURE_BUSY.
     */
    public final AtomicBoolean captureInProgress = new AtomicBoolean(false);
    
    /**
     * Latest created service, published in onCreate and cleared in onDestroy only while it still
     * points at the object being destroyed, so an older instance's teardown cannot wipe a newer
     * one.
     */
    public volatile static TogetherPlayCaptureService instance;

    public TogetherPlayCaptureService() {}

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it is driven solely by intents delivered to
        // onStartCommand.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        TogetherPlayCaptureService.instance = this;
        // The dedicated looper is where capture tasks, status updates and teardown are queued,
        // apart from mainHandler, which carries results and projection callbacks.
        HandlerThread thread = new HandlerThread("TogetherPlayCapture");
        thread.start();
        this.captureThread = thread;
        this.captureHandler = new Handler(thread.getLooper());
        ((NotificationManager)this.getSystemService(NotificationManager.class)).createNotificationChannel(new NotificationChannel("together_play_capture", "\u5c4f\u5e55\u63a7\u5236\u753b\u9762\u5171\u4eab", 2));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The action is mapped to a short label only for the log line below; the branches that act
        // on it compare the action string again.
        String action = intent != null ? intent.getAction() : null;
        String command;
        if (action != null) {
            byte commandIndex = 0;
            // A matching hash is confirmed with equals, so an unknown action, even one whose hash
            // collides, leaves the index at 0 and logs as other.
            switch(action.hashCode()) {
                case 1829184471:
                    if (action.equals("com.quatetra.azruiyoi.togetherplay.PAUSE_CAPTURE")) {
                        commandIndex = 2;
                    }
                    break;
                case -717161841:
                    if (action.equals("com.quatetra.azruiyoi.togetherplay.STOP_CAPTURE")) {
                        commandIndex = 3;
                    }
                    break;
                case -459631037:
                    if (action.equals("com.quatetra.azruiyoi.togetherplay.START_CAPTURE")) {
                        commandIndex = 1;
                    }
                    break;
            }

            switch(commandIndex) {
                case 1:
                    command = "start";
                    break;
                case 2:
                    command = "pause";
                    break;
                case 3:
                    command = "stop";
                    break;
                default:
                    command = "other";
            }
        } else {
            command = "other";
        }

        String currentSession = this.sessionId;
        String requestedSession = intent != null ? intent.getStringExtra("session_id") : null;
        Log.i("ScreenControl", "capture_command session=" + currentSession + " requested=" + requestedSession + " command=" + command + " startId=" + startId + " instance=" + System.identityHashCode(this));
        // STOP acts when its session_id extra is missing or equals the current session. For
        // example, an extra of old-1 while the session is new-2 is ignored, so a stale
        // notification cannot end a newer session. Otherwise an end signal with the current
        // revision is sent and the service stops itself.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.quatetra.azruiyoi.togetherplay.STOP_CAPTURE")) {
            String stopSessionId = intent.getStringExtra("session_id");
            if (stopSessionId != null && !stopSessionId.equals(this.sessionId)) {
                return 2;
            }

            String stopSession = this.sessionId;
            Pair[] pairs = new Pair[]{new Pair("action", "end"), new Pair("revision", this.revision)};
            NativeSignals.dispatchSignal("overlayAction", stopSession, MapsKt.mapOf(pairs));
            this.stopSelf();
            return 2;
        }

        // PAUSE uses the same session check but tears nothing down: it only signals pause and
        // rewrites the notification text for the current session.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.quatetra.azruiyoi.togetherplay.PAUSE_CAPTURE")) {
            String pauseSessionId = intent.getStringExtra("session_id");
            if (pauseSessionId != null && !pauseSessionId.equals(this.sessionId)) {
                return 2;
            }

            String pauseSession = this.sessionId;
            final Pair[] pausePairs = new Pair[]{new Pair("action", "pause"), new Pair("revision", this.revision)};
            Pair[] pairs = pausePairs;
            NativeSignals.dispatchSignal("overlayAction", pauseSession, MapsKt.mapOf(pairs));
            this.updateNotification("\u64cd\u4f5c\u5df2\u6682\u505c\uff0c\u53ef\u4ece\u60ac\u6d6e\u9762\u677f\u7ee7\u7eed\u6216\u7ed3\u675f", this.sessionId);
            return 2;
        }

        // Every intent other than STOP and PAUSE, including unknown actions and repeated starts,
        // puts the service in the foreground under id 8610, the id updateNotification later
        // reuses.
        this.startForeground(8610, this.buildNotification("\u6b63\u5728\u51c6\u5907\u5c4f\u5e55\u5171\u4eab"));
        // Setup runs only while no projection exists, so a second START_CAPTURE for a running
        // session leaves the existing projection, reader and display untouched.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.quatetra.azruiyoi.togetherplay.START_CAPTURE") && this.mediaProjection == null) {
            String sessionId = intent.getStringExtra("session_id");
            int resultCode = intent.getIntExtra("result_code", 0);
            Intent resultData;
            // On TIRAMISU and later the typed parcelable lookup is used; older releases fall back
            // to the untyped getter with a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resultData = IntentCompat.getParcelableExtra(intent, "result_data", Intent.class);
            } else {
                resultData = (Intent) intent.getParcelableExtra("result_data");
            }

            // Consent is accepted only with a non-blank session id, a result code of -1 and a
            // result Intent. Any missing piece sends captureRevoked with missing_consent for the
            // requested id, which may be null, and stops the service.
            if (sessionId != null && !StringsKt.isBlank(sessionId) && resultCode == -1 && resultData != null) {
                this.sessionId = sessionId;
                this.revision = intent.getIntExtra("control_revision", 0);
                MediaProjection projection = (MediaProjection)this.getSystemService(MediaProjectionManager.class).getMediaProjection(resultCode, resultData);
                if (projection != null) {
                    // The callback is registered on mainHandler before the projection is stored,
                    // so its events arrive on the main thread.
                    projection.registerCallback(new ProjectionCallback(this, projection), this.mainHandler);
                } else {
                    projection = null;
                }

                this.mediaProjection = projection;
                // A null projection from the system ends setup with a log entry only; no signal is
                // sent in this case.
                if (this.mediaProjection == null) {
                    Log.i("ScreenControl", "capture_stop_reason session=" + this.sessionId + " code=NULL_PROJECTION");
                    this.stopSelf();
                    return 2;
                }

                WindowManager windowManager = this.getSystemService(WindowManager.class);
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setTo(this.getResources().getDisplayMetrics());
                // On R and later only width and height are replaced, so density stays as read from
                // resources. Before R, getRealMetrics overwrites the whole metrics object, density
                // included.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
                    Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
                    metrics.widthPixels = bounds.width();
                    metrics.heightPixels = bounds.height();
                } else {
                    windowManager.getDefaultDisplay().getRealMetrics(metrics);
                }

                // Sizes are clamped to at least 1 because ImageReader.newInstance rejects zero;
                // for example, a reported width of 0 becomes 1.
                this.width = metrics.widthPixels < 1 ? 1 : metrics.widthPixels;
                this.height = metrics.heightPixels < 1 ? 1 : metrics.heightPixels;
                this.densityDpi = metrics.densityDpi;
                // The reader keeps up to three images, and its surface is what the virtual display
                // renders into, so it has to exist before the display is created.
                this.imageReader = ImageReader.newInstance(this.width, this.height, 1, 3);
                MediaProjection activeProjection = this.mediaProjection;
                VirtualDisplay display = null;
                if (activeProjection != null) {
                    String displayName = LogFormatter.join("TogetherPlay-", this.sessionId);
                    int displayWidth = this.width;
                    int displayHeight = this.height;
                    int displayDensity = this.densityDpi;
                    ImageReader reader = this.imageReader;
                    Surface surface = reader != null ? reader.getSurface() : null;
                    Handler handler = this.captureHandler;
                    // captureHandler is set in onCreate, so this throw fires only if onCreate has
                    // not run; the same guard recurs wherever the handler is read.
                    if (handler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
                    }

                    display = activeProjection.createVirtualDisplay(displayName, displayWidth, displayHeight, displayDensity, 16, surface, null, handler);
                }

                this.virtualDisplay = display;
                // A created display announces captureStarted with its size. A failed one reports
                // display_creation_failed and stops the service, leaving cleanup to onDestroy.
                if (this.virtualDisplay != null) {
                    String startedSession = this.sessionId;
                    Pair[] pairs = new Pair[]{new Pair("width", this.width), new Pair("height", this.height), new Pair("revision", this.revision)};
                    NativeSignals.dispatchSignal("captureStarted", startedSession, MapsKt.mapOf(pairs));
                } else {
                    String revokedSession = this.sessionId;
                    Pair[] pairs = new Pair[]{new Pair("reason", "display_creation_failed"), new Pair("revision", this.revision)};
                    NativeSignals.dispatchSignal("captureRevoked", revokedSession, MapsKt.mapOf(pairs));
                    this.stopSelf();
                }
            } else {
                String revokedSession = sessionId;
                NativeSignals.dispatchSignal("captureRevoked", revokedSession, MapsKt.mapOf(new Pair("reason", "missing_consent")));
                this.stopSelf();
            }
        }

        return 2;
    }

    @Override
    public final void onDestroy() {
        Log.i("ScreenControl", "capture_destroy session=" + this.sessionId + " projectionPresent=" + (this.mediaProjection != null) + " instance=" + System.identityHashCode(this));
        if (TogetherPlayCaptureService.instance == this) {
            TogetherPlayCaptureService.instance = null;
        }

        // The field is cleared before teardown is posted, so any later handleImage call sees no
        // projection and ends with CAPTURE_REVOKED, and startCapture rejects new requests.
        MediaProjection projection = this.mediaProjection;
        this.mediaProjection = null;
        Handler handler = this.captureHandler;
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
        }

        // Teardown of the captured projection is queued on the capture thread, behind any capture
        // work already posted there.
        handler.post(new DispatchTask(this, 3, projection));
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            throw new NullPointerException("newConfig");
        }

        super.onConfigurationChanged(newConfig);
        // Only releases before UPSIDE_DOWN_CAKE react to configuration changes here, and the work
        // is queued on the capture thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Handler handler = this.captureHandler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
            }

            handler.post(new RunnableTask(17, this));
        }
    }

    /**
     * Ends one capture attempt at most once, because the shared finished flag makes later calls
     * return at once. It drops the error hook, detaches the image listener and cancels the pending
     * timeout runnable. It then logs the outcome code, SUCCESS when errorCode is null, with the
     * frame count, and posts result or error with onFrame to ScreenControlTask on the main thread.
     * timeout must already hold its runnable, or this throws.
     */
    public static final void finishCapture(BooleanRef finished, TogetherPlayCaptureService service, ObjectRef timeout, String sessionId, CaptureState state, FrameHandler frameHandler, Function3 onFrame, ImageReader reader, Map result, String errorCode, String errorMessage) {
        if (finished.element) {
            return;
        }

        finished.element = true;
        service.captureCallback = null;
        // A failure while detaching the listener is captured and discarded so the remaining
        // cleanup still runs.
        try {
            reader.setOnImageAvailableListener(null, null);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }

        Handler handler = service.captureHandler;
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
        }

        Object timeoutTask = timeout.element;
        if (timeoutTask == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeout");
        }

        handler.removeCallbacks((Runnable) timeoutTask);
        String code = errorCode == null ? "SUCCESS" : errorCode;
        int frames = state.frameCount;
        Log.i("ScreenControl", LogFormatter.builderOf("capture_attempt session=", sessionId, " code=", code, " frames=").append(frames).toString());
        service.mainHandler.post(new ScreenControlTask(service, errorCode, frameHandler, sessionId, onFrame, result, errorMessage));
    }

    /**
     * Processes one image from the reader for the attempt named by sessionId. Frames arriving
     * after the attempt has finished or been handed off are dropped, but the finally block still
     * closes every image, so the reader can deliver more.
     */
    public static final void handleImage(BooleanRef finished, BooleanRef handedOff, String sessionId, TogetherPlayCaptureService service, CaptureState state, ObjectRef timeout, FrameHandler frameHandler, Function3 onFrame, ImageReader reader, TogetherPlayAccessibilityService accessibility, Image image) {
        try {
            if (finished.element || handedOff.element) {
                return;
            }

            // The session must still be current and the projection alive; if the service has moved
            // to another session or been destroyed, the attempt ends with CAPTURE_REVOKED.
            if (Intrinsics.areEqual(sessionId, service.sessionId) && service.mediaProjection != null) {
                Map result = service.captureFrame(image, sessionId, new DeferredAction(handedOff, service, reader, accessibility, frameHandler));
                boolean blackFrame = Intrinsics.areEqual(result.get("blackFrame"), Boolean.TRUE);
                // frameCount counts every processed frame, black or not, and is the number
                // finishCapture logs.
                state.frameCount++;
                if (blackFrame) {
                    state.blackFrameSeen = true;
                }

                // Black frames are skipped so a later frame can still complete the capture.
                if (!blackFrame) {
                    finishCapture(finished, service, timeout, sessionId, state, frameHandler, onFrame, reader, result, null, null);
                }
            } else {
                finishCapture(finished, service, timeout, sessionId, state, frameHandler, onFrame, reader, null, "CAPTURE_REVOKED", "\u753b\u9762\u5171\u4eab\u5df2\u505c\u6b62\uff0c\u8bf7\u91cd\u65b0\u5f00\u542f");
            }
        } catch (Exception e) {
            // A read failure is recorded in state. The attempt is finished only when handedOff is
            // already set, using the code and message from state.failure(); otherwise the attempt
            // stays open for later frames.
            Log.w("ScreenControl", "capture_read_failed session=" + sessionId + " type=" + e.getClass().getSimpleName());
            state.readFailed = true;
            if (handedOff.element) {
                Pair failure = state.failure();
                finishCapture(finished, service, timeout, sessionId, state, frameHandler, onFrame, reader, null, (String) failure.getFirst(), (String) failure.getSecond());
            }
        } finally {
            image.close();
        }
    }

    /**
     * Requests one frame for requestedSessionId and answers onFrame(null, code, message) at once
     * when it cannot start. The session must match and both projection and reader must exist, or
     * the reply is CAPTURE_REVOKED; if another capture holds captureInProgress, the reply is
     * CAPTURE_BUSY. Otherwise the work, with its deadline and an optional accessibility frame
     * handler, is posted to the capture thread as a CaptureTask.
     */
    public final void startCapture(String requestedSessionId, long deadlineMillis, Function3 onFrame) {
        if (requestedSessionId == null) {
            throw new NullPointerException("requestedSessionId");
        }

        if (requestedSessionId.equals(this.sessionId) && this.mediaProjection != null && this.imageReader != null) {

            if (this.captureInProgress.compareAndSet(false, true)) {
                TogetherPlayAccessibilityService accessibility = TogetherPlayAccessibilityService.instance;
                // frameHandler stays null when the accessibility service is not running, and the
                // capture still proceeds.
                FrameHandler frameHandler = accessibility != null ? accessibility.createFrameHandler(requestedSessionId) : null;

                Handler handler = this.captureHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
                }

                handler.post(new CaptureTask(this, requestedSessionId, frameHandler, onFrame, deadlineMillis, accessibility));
                return;
            } else {
                onFrame.invoke(null, "CAPTURE_BUSY", "\u6b63\u5728\u83b7\u53d6\u4e0a\u4e00\u5e27\u753b\u9762");
            }
        } else {
            onFrame.invoke(null, "CAPTURE_REVOKED", "\u5c4f\u5e55\u5171\u4eab\u4f1a\u8bdd\u5df2\u5931\u6548");
        }
    }

    /**
     * Applies a new screen size to a live projection; without one the call does nothing. Sizes
     * below 1 become 1, and density is re-read from resources. When the size really changes, an
     * in-flight capture gets CAPTURE_CHANGED, the reader is replaced, the display is resized and
     * orientationChanged is signalled. An equal size updates only the stored density.
     */
    public final void updateDisplaySize(int width, int height) {
        if (this.mediaProjection != null) {
            int oldWidth = this.width;
            int oldHeight = this.height;
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            if (width < 1) {
                width = 1;
            }
            this.width = width;
            if (height < 1) {
                height = 1;
            }
            this.height = height;
            this.densityDpi = displayMetrics.densityDpi;
            if (width != oldWidth || height != oldHeight) {
                CaptureErrorCallback callback = this.captureCallback;
                if (callback != null) {
                    callback.invoke("CAPTURE_CHANGED", "\u753b\u9762\u65b9\u5411\u5df2\u53d8\u5316\uff0c\u8bf7\u91cd\u8bd5");
                }

                // The surface is detached before the old reader is closed, so the display never
                // holds a surface whose reader is gone; it is reattached only after the resize.
                VirtualDisplay display = this.virtualDisplay;
                if (display != null) {
                    display.setSurface(null);
                }

                ImageReader oldReader = this.imageReader;
                if (oldReader != null) {
                    oldReader.close();
                }

                // The new reader matches the clamped size, for example 2400x1080 after a change
                // from 1080x2400, with the same format and three-image limit.
                this.imageReader = ImageReader.newInstance(this.width, this.height, 1, 3);
                VirtualDisplay resizedDisplay = this.virtualDisplay;
                if (resizedDisplay != null) {
                    resizedDisplay.resize(this.width, this.height, this.densityDpi);
                }

                resizedDisplay = this.virtualDisplay;
                if (resizedDisplay != null) {
                    ImageReader reader = this.imageReader;
                    Surface surface = reader != null ? reader.getSurface() : null;
                    resizedDisplay.setSurface(surface);
                }

                String currentSession = this.sessionId;
                Pair[] pairs = new Pair[]{new Pair("width", this.width), new Pair("height", this.height)};
                NativeSignals.dispatchSignal("orientationChanged", currentSession, MapsKt.mapOf(pairs));
            }
        }
    }

    /**
     * Replaces the foreground notification text, but only for a non-blank session id equal to the
     * current one; any other id is ignored. Text is trimmed, and null or blank text falls back to
     * a default message.
     */
    public final void updateNotification(String text, String requestedSessionId) {
        String currentSessionId = this.sessionId;
        boolean sessionMatches = false;
        if (requestedSessionId != null && !StringsKt.isBlank(requestedSessionId) && Intrinsics.areEqual(currentSessionId, requestedSessionId)) {
            sessionMatches = true;
        }

        if (sessionMatches) {
            String sanitized = text != null ? StringsKt.trim(text).toString() : null;
            if (sanitized == null || sanitized.length() == 0) {
                sanitized = "\u4ec5\u5728\u5f53\u524d\u4f1a\u8bdd\u4e2d\u8bfb\u53d6\u4f60\u5141\u8bb8\u5171\u4eab\u7684\u5c4f\u5e55\u753b\u9762";
            }

            String finalText = sanitized;
            android.app.NotificationManager notificationManager = (NotificationManager)this.getSystemService(NotificationManager.class);
            // Notifying under 8610, the id passed to startForeground, updates the existing
            // foreground notification instead of adding another.
            notificationManager.notify(8610, this.buildNotification(finalText));
        }
    }

    /**
     * Builds the ongoing capture notification with pause and stop actions aimed at this service.
     * Both intents carry the session id current at build time, so onStartCommand ignores them once
     * that session has been replaced.
     */
    public final Notification buildNotification(String text) {
        NotificationBuilder builder = new NotificationBuilder(this, "together_play_capture");
        builder.notification.icon = android.R.drawable.ic_menu_camera;
        builder.contentTitle = NotificationBuilder.limitLength("\u6b63\u5728\u8fdb\u884c\u5c4f\u5e55\u63a7\u5236");
        builder.contentText = NotificationBuilder.limitLength(text);
        builder.setFlag(2, true);
        builder.setFlag(8, true);
        builder.category = "service";
        int flags = 201326592;
        Intent pauseIntent = (new Intent(this, TogetherPlayCaptureService.class)).setAction("com.quatetra.azruiyoi.togetherplay.PAUSE_CAPTURE").putExtra("session_id", this.sessionId);
        // Separate request codes 8611 and 8612 keep the pause and stop PendingIntents distinct
        // from each other.
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 8611, pauseIntent, flags);
        builder.addAction(0, "\u6682\u505c", pausePendingIntent);
        Intent stopIntent = (new Intent(this, TogetherPlayCaptureService.class)).setAction("com.quatetra.azruiyoi.togetherplay.STOP_CAPTURE").putExtra("session_id", this.sessionId);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 8612, stopIntent, flags);
        builder.addAction(0, "\u7ed3\u675f", stopPendingIntent);
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Queues a status update for sessionId on the capture thread instead of running it on the
     * caller's thread.
     */
    public final void postStatusUpdate(String status, String sessionId) {
        Handler handler = this.captureHandler;
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
        }

        handler.post(new TaskRunnable(this, status, sessionId, 17));
    }

    /**
     * Converts the first plane of one image into a bitmap and returns a map describing it. A
     * near-black frame returns only blackFrame=true and writes nothing. Otherwise
     * ensureFallbackReady runs, the frame is saved as a PNG in a per-session cache folder, hashed
     * with SHA-256 and compared with the previous hash. The cropped bitmap is recycled on every
     * path.
     */
    public final Map captureFrame(Image image, String sessionId, DeferredAction ensureFallbackReady) throws IOException, NoSuchAlgorithmException {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        // Rows may be padded, so the buffer is copied into a wider bitmap and cropped afterwards.
        int paddedWidth = (rowStride - pixelStride * width) / pixelStride + width;
        // For example, width 1080, pixelStride 4 and rowStride 4352 give (4352 - 4320) / 4 + 1080
        // = 1088 columns; with no padding the result equals width.
        Bitmap rawBitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(rawBitmap, "createBitmap(...)");
        Bitmap cropped;
        try {
            rawBitmap.copyPixelsFromBuffer(plane.getBuffer());
            cropped = Bitmap.createBitmap(rawBitmap, 0, 0, width, height);
        } catch (Exception e) {
            // If the copy or the crop throws, the raw bitmap is freed before the error propagates
            // to handleImage.
            rawBitmap.recycle();
            throw e;
        }

        Intrinsics.checkNotNull(cropped);
        // With no padding the crop covers the whole bitmap, and createBitmap may return the source
        // itself, so rawBitmap is recycled only when a new bitmap was made.
        if (rawBitmap != cropped) {
            rawBitmap.recycle();
        }

        try {
            boolean blackFrame = isBlackFrame(cropped);
            if (blackFrame) {
                return MapsKt.mapOf(new Pair("blackFrame", Boolean.TRUE));
            }

            // ensureFallbackReady runs only for a usable frame and before any file work, so black
            // frames skip it.
            ensureFallbackReady.run();
            File cacheDir = this.getCacheDir();
            Pattern unsafeChars = Pattern.compile("[^A-Za-z0-9_.-]");
            Intrinsics.checkNotNullExpressionValue(unsafeChars, "compile(...)");
            Intrinsics.checkNotNullParameter(sessionId, "input");
            // Characters other than letters, digits, underscore, dot and hyphen become
            // underscores, so a/b c gives a_b_c and the id carries no path separators.
            String safeSessionId = unsafeChars.matcher(sessionId).replaceAll("_");
            Intrinsics.checkNotNullExpressionValue(safeSessionId, "replaceAll(...)");
            String framesPath = "together_play_frames/".concat(safeSessionId);
            File framesDir = new File(cacheDir, framesPath);
            framesDir.mkdirs();
            // nanoTime in the name keeps successive frames of one session from overwriting each
            // other.
            String fileName = "frame_" + System.nanoTime() + ".png";
            File file = new File(framesDir, fileName);
            FileOutputStream stream = new FileOutputStream(file);

            try {
                cropped.compress(Bitmap.CompressFormat.PNG, 88, stream);
            } catch (Throwable compressError) {
                CloseableKt.closeFinally(stream, compressError);
                throw compressError;
            }

            stream.close();
            // The hash is taken over the saved PNG bytes rather than the pixels, and the digest
            // bytes are joined with no separator through MappingLambda.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(FilesKt.readBytes(file));
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            String hash = ArraysKt.joinToString(digest, "", "", "", -1, "...", new MappingLambda(25));
            // duplicate compares against the last saved frame of any session, and the new hash is
            // stored even when it repeats.
            boolean duplicate = Intrinsics.areEqual(hash, this.lastContentHash);
            this.lastContentHash = hash;
            // blackFrame is always false here because black frames returned earlier. A
            // configuration orientation of 2 is reported as landscape and any other value as
            // portrait.
            Map info = MapsKt.mapOf(new Pair[]{new Pair("path", file.getAbsolutePath()), new Pair("width", width), new Pair("height", height), new Pair("observedAt", System.currentTimeMillis()), new Pair("blackFrame", blackFrame), new Pair("duplicate", duplicate), new Pair("contentHash", hash), new Pair("sessionId", sessionId), new Pair("revision", this.revision), new Pair("orientation", this.getResources().getConfiguration().orientation == 2 ? "landscape" : "portrait")});
            return info;
        } finally {
            cropped.recycle();
        }
    }

    /**
     * Samples roughly a 20 by 20 grid and calls the frame black when at least 98.5% of the samples
     * have luma below 8. For example, 1080x2400 gives steps 54 and 120, so 20 columns by 20 rows
     * make 400 samples. At most 6 of them may be brighter, since 394/400 is exactly 0.985.
     */
    public static boolean isBlackFrame(Bitmap bitmap) {
        int xStep = bitmap.getWidth() / 20;
        // A bitmap narrower than 20 pixels gives a step of 0, which is raised to 1 so every column
        // is sampled; width 10 yields 10 columns.
        if (xStep < 1) {
            xStep = 1;
        }

        int yStep = bitmap.getHeight() / 20;
        if (yStep < 1) {
            yStep = 1;
        }

        int blackSamples = 0;
        int totalSamples = 0;
        IntProgression yr = RangesKt.step(RangesKt.until(0, bitmap.getHeight()), yStep);
        int y = yr.getFirst();
        int lastY = yr.getLast();
        int yIncrement = yr.getStep();
        // The bounds check skips an empty range, so a height of 0 samples nothing and leaves
        // totalSamples at 0.
        if (yIncrement > 0 && y <= lastY || yIncrement < 0 && lastY <= y) {
            while(true) {
                IntProgression xrr = RangesKt.step(RangesKt.until(0, bitmap.getWidth()), xStep);
                int x = xrr.getFirst();
                int lastX = xrr.getLast();
                int xIncrement = xrr.getStep();
                if (xIncrement > 0 && x <= lastX || xIncrement < 0 && lastX <= x) {
                    while(true) {
                        int pixel = bitmap.getPixel(x, y);
                        // Perceived brightness (ITU-R BT.601 weights) on a 0-255 scale.
                        int luma = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                        // For example, pixel (10, 5, 5) gives (2990 + 2935 + 570) / 1000 = 6 after
                        // integer truncation, which counts as black.
                        if (luma < 8) {
                            ++blackSamples;
                        }

                        ++totalSamples;
                        if (x == lastX) {
                            break;
                        }

                        x += xIncrement;
                    }
                }

                if (y == lastY) {
                    break;
                }

                y += yIncrement;
            }
        }

        // With no samples the result is false, so an empty bitmap is never called black.
        return totalSamples > 0 && (double)blackSamples / (double)totalSamples >= 0.985;
    }
}
