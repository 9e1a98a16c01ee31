/*
 * Static hub that links the Flutter camera API to a native camera session. It does this through
 * fields shared with the other bridge classes: engine, event sink, context, pending start request
 * and current CameraController. startCapture opens the session only once the voice call service
 * exists and has entered the foreground. setPaused switches the preview surface,
 * setDisplayListening tracks rotation of the default display, and reset cancels a pending start
 * and closes the session. Each field is copied to a local before its null check, so the check and
 * the use see the same value.
 */
package app.bridge2;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import com.quatetra.azruiyoi.VoiceCallService;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.ref.WeakReference;


public final class CameraBridge {

    public static final CameraBridge instance = new CameraBridge();
    public static final DisplayChangeListener displayListener = new DisplayChangeListener();
    public static WeakReference activityRef = new WeakReference<>(null);
    public static PendingStart pendingRequest;
    /**
     * Event sink that emit writes to; null while nothing listens, and cleared when the owning
     * engine is destroyed.
     */
    public static EventChannel.EventSink methodChannel;
    /**
     * Non-null exactly while displayListener is registered, so setDisplayListening uses it as the
     * registration flag.
     */
    public static DisplayManager displayManager;
    public static FlutterEngine engine;
    public static Context appContext;
    public static CameraController cameraSession;

    /**
     * A pending start is failed with CAMERA_CANCELLED before the field is cleared, so its caller
     * still gets an answer; the session is closed last and the cameraSession reference itself is
     * kept.
     */
    public static final void reset() {
        setDisplayListening(false);
        final PendingStart pending = pendingRequest;
        if(pending != null) {
            final MethodChannel.Result result = pending.result;
            if(result != null) {
                result.error("CAMERA_CANCELLED", null, null);
            }
        }

        pendingRequest = null;
        final CameraController s = cameraSession;
        if(s != null) {
            s.close(null, null);
        }
    }

    /**
     * Every failure goes to the request's result as a code with no message; on success the open
     * outcome is handed to a ResultCallback built on that same result.
     */
    public static final void startCapture(PendingStart request) {
        VoiceCallService service = VoiceCallService.instance;
        if(service == null) {
            request.result.error("CAMERA_CALL_NOT_STARTED", null, null);
        } else if(!service.setForegroundState(true)) {
            request.result.error("CAMERA_FOREGROUND_SERVICE_FAILED", null, null);
        } else {
            final CameraController s = cameraSession;
            if (s != null) {
                s.open(request.owner, request.facing, new ResultCallback(request.result, 0));
            } else {
                request.result.error("CAMERA_UNAVAILABLE", null, null);
            }
        }
    }

    public static final void setPaused(final boolean value) {
        final CameraController s = cameraSession;
        if(s != null) {
            // Only a real change restarts the preview; a repeated value skips straight to the
            // orientation update.
            if(s.usePreviewSurface != value) {
                s.usePreviewSurface = value;
                // A restart needs an open camera and either the preview surface being turned on or
                // a fallback surface to switch to; the current generation is passed along.
                if(s.cameraDevice != null && (value || s.fallbackSurface != null)) {
                    s.startPreviewSession(s.generation);
                }
            }

            s.updateOrientation(true);
        }
    }

    public static final void setDisplayListening(final boolean value) {
        if(!value) {
            final DisplayManager displayManager = CameraBridge.displayManager;
            if(displayManager != null) {
                displayManager.unregisterDisplayListener(CameraBridge.displayListener);
            }

            CameraBridge.displayManager = null;
        } else if(CameraBridge.displayManager == null) {
            final Context appContext = CameraBridge.appContext;
            if(appContext != null) {
                final DisplayManager system = appContext.getSystemService(DisplayManager.class);
                if(system != null) {
                    // Callbacks are posted to the main looper, so DisplayChangeListener runs on
                    // the main thread.
                    system.registerDisplayListener(CameraBridge.displayListener,
                            new Handler(Looper.getMainLooper()));
                    CameraBridge.displayManager = system;
                }
            }
        }
    }

    /** Rotation of the default display in degrees (0, 90, 180 or 270). */
    public static int displayDegrees() {
        return ((Number) new DisplayInfo(0, instance, CameraBridge.class, "displayDegrees", "displayDegrees()I", 0, 0, 0).invoke()).intValue();
    }

    /** Width over height of the activity window, or of the display before layout. */
    public static double viewportAspect() {
        return ((Number) new DisplayInfo(0, instance, CameraBridge.class, "viewportAspect", "viewportAspect()D", 0, 0, 1).invoke()).doubleValue();
    }

    /** Sends a camera state map to the listener of call_camera/events, if there is one. */
    public static void emit(java.util.Map event) {
        final EventChannel.EventSink sink = methodChannel;
        if (sink != null) {
            sink.success(event);
        }
    }
}
