package app.automation;

import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import app.capture.FrameHandler;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function3;
import app.input.TargetReadyChecker;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import app.capture.CaptureState;

/**
 * Runnable that switches on mode. Modes 0 and 1 both re-run the target readiness poll. Any other
 * mode, which only the second constructor sets (to 2), rebuilds the capture surface and waits for
 * one frame before the deadline.
 */
public final class CaptureTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long deadlineMillis;
    public final Object handler;
    public final String key;
    public final Object payload;
    public final Object session;

    /**
     * Field roles depend on the constructor. Here target holds the flag, payload holds the target
     * object and session holds the result channel, and run casts each field back the same way.
     */
    public CaptureTask(BooleanRef state, long deadlineMillis, Handler handler, String key, Object target, MethodChannel.Result resultChannel, int mode) {
        this.mode = mode;
        this.target = state;
        this.deadlineMillis = deadlineMillis;
        this.handler = handler;
        this.key = key;
        this.payload = target;
        this.session = resultChannel;
    }

    /**
     * Always mode 2. Here handler holds the frame callback, payload the error sink and session the
     * accessibility service.
     */
    public CaptureTask(TogetherPlayCaptureService service, String key, FrameHandler onFrame, Function3 onError, long deadlineMillis, TogetherPlayAccessibilityService tap) {
        this.mode = 2;
        this.target = service;
        this.key = key;
        this.handler = onFrame;
        this.payload = onError;
        this.deadlineMillis = deadlineMillis;
        this.session = tap;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> TargetReadyChecker.pollTargetReady(deadlineMillis, (BooleanRef) target, (Handler) handler, (MethodChannel.Result) session, payload, key);
            case 1 -> TargetReadyChecker.pollTargetReady(deadlineMillis, (BooleanRef) target, (Handler) handler, (MethodChannel.Result) session, payload, key);
            default -> {
                TogetherPlayCaptureService self = (TogetherPlayCaptureService) target;
                Handler main = self.mainHandler;
                String expectedSessionId = key;
                FrameHandler onFrame = (FrameHandler) handler;
                Function3 onError = (Function3) payload;
                TogetherPlayAccessibilityService tap = (TogetherPlayAccessibilityService) session;
                long deadline = deadlineMillis;
                TogetherPlayCaptureService service = TogetherPlayCaptureService.instance;
                ImageReader imageReader = null;
                try {
                    VirtualDisplay display = self.virtualDisplay;
                    // Swap in a fresh reader only while the projection still belongs to the expected session.
                    if (self.mediaProjection != null && display != null && Intrinsics.areEqual(expectedSessionId, self.sessionId)) {
                        imageReader = ImageReader.newInstance(self.width, self.height, 1, 3);
                        Intrinsics.checkNotNullExpressionValue(imageReader, "newInstance(...)");
                        try {
                            // The display is detached before the swap so it never renders into a
                            // reader that is being closed. The old reader is closed only after the
                            // new one is stored.
                            display.setSurface(null);
                            ImageReader old = self.imageReader;
                            self.imageReader = imageReader;
                            if (old != null) {
                                old.close();
                            }
                            display.setSurface(imageReader.getSurface());
                        } catch (Exception err) {
                            // On failure the new reader is closed and the field cleared, so the
                            // service holds no reader rather than a half-attached one. The outer
                            // catch then reports the surface failure.
                            imageReader.close();
                            self.imageReader = null;
                            throw err;
                        }
                    }
                } catch (Exception err) {
                    Log.w("ScreenControl", "capture_surface_failed type=" + err.getClass().getSimpleName());
                    main.post(new ScreenControlTask(self, "CAPTURE_SURFACE_FAILED", onFrame, expectedSessionId, onError, null, "\u753b\u9762\u7f13\u51b2\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb"));
                    return;
                }
                // Null here means the projection, the display or the session id no longer matched,
                // so capture is reported as revoked instead of waiting for frames.
                if (imageReader == null) {
                    main.post(new ScreenControlTask(self, "CAPTURE_REVOKED", onFrame, expectedSessionId, onError, null, "\u753b\u9762\u5171\u4eab\u5df2\u505c\u6b62\uff0c\u8bf7\u91cd\u65b0\u5f00\u542f"));
                } else {
                    BooleanRef done = new BooleanRef();
                    BooleanRef frameMissing = new BooleanRef();
                    CaptureState state = new CaptureState(0);
                    ObjectRef timeout = new ObjectRef();
                    // The timeout task is built before any frame handling, because handleImage and
                    // the listener both receive this same holder.
                    timeout.element = new CaptureErrorCallback(onFrame, onError, done, timeout, state, imageReader, self, expectedSessionId);
                    self.captureCallback = new CaptureErrorCallback(onFrame, onError, done, timeout, state, imageReader, self, expectedSessionId);
                    Image image = null;
                    try {
                        // A frame that is already queued is tried first. A failed acquire is only
                        // recorded in state, and the code falls through to the listener path.
                        image = imageReader.acquireLatestImage();
                    } catch (Exception ignored) {
                        state.acquireFailed = true;
                    }
                    if (image != null) {
                        TogetherPlayCaptureService.handleImage(done, frameMissing, expectedSessionId, self, state, timeout, onFrame, onError, imageReader, tap, image);
                    }
                    // If handleImage set done, the first frame already finished the request, so no
                    // listener or timeout is installed.
                    if (!done.element) {
                        CaptureImageListener listener = new CaptureImageListener(state, done, frameMissing, expectedSessionId, self, timeout, onFrame, onError, imageReader, tap);
                        Handler captureHandler = self.captureHandler;
                        if (captureHandler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
                            throw null;
                        }
                        imageReader.setOnImageAvailableListener(listener, captureHandler);
                        Handler captureHandler2 = self.captureHandler;
                        if (captureHandler2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("captureHandler");
                            throw null;
                        }
                        Object timeoutTask = timeout.element;
                        if (timeoutTask == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("timeout");
                            throw null;
                        }
                        Runnable timeoutRunnable = (Runnable) timeoutTask;
                        // The delay is clamped at zero. For example, a deadline of 5000 with
                        // uptime 5200 posts the timeout at once instead of with a negative delay.
                        long remaining = deadline - SystemClock.uptimeMillis();
                        captureHandler2.postDelayed(timeoutRunnable, remaining < 0 ? 0L : remaining);
                    }
                }
            }
        }
    }

}
