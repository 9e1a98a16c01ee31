package app.constraints.tracker;

import android.view.View;
import android.widget.TextView;

import app.automation.OverlayToast;
import app.bridge2.ActivityState;
import app.bridge2.CameraController;
import app.bridge2.CountdownWidgetPlugin;
import app.bridge2.FrameRequest;
import app.bridge2.HtmlPreviewView;
import app.bridge2.VoiceCallBubble;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * A posted step picked by kind; owner and argument are cast to what that kind expects. Each kind's
 * branch stands alone.
 * 22: runs a UI-thread action for a waiting worker, then releases it (DiagnosticExporter).
 * 24: reports a failed photo import, unless a newer pick replaced the request (ImageImportTask).
 * 25: tells Dart that the preview's page reported a script error (SessionChromeClient).
 */
public final class CallbackTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public CallbackTask(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 19: {
                // A claimed call-camera frame that failed to encode: its request is answered once,
                // unless a timeout or close already took it.
                CameraController controller = (CameraController) this.owner;
                FrameRequest request = (FrameRequest) this.argument;
                if (controller.pendingCapture.compareAndSet(request, null)) {
                    request.complete.invoke(null, "CAMERA_FRAME_ENCODE_FAILED");
                }
                return;
            }
            case 26: {
                // The call bubble after a configuration change: keep it on the new screen size.
                VoiceCallBubble bubble = (VoiceCallBubble) this.owner;
                View view = (View) this.argument;
                bubble.updatePosition();
                if (view.isAttachedToWindow()) {
                    bubble.getWindowManager().updateViewLayout(view, bubble.getParams());
                }
                return;
            }
            case 21: {
                // The end of a widget worker run: the headless engine's plugin is detached and the
                // engine destroyed, whichever of the two was created.
                Ref.ObjectRef plugin = (Ref.ObjectRef) this.owner;
                Ref.ObjectRef engine = (Ref.ObjectRef) this.argument;
                if (plugin.element != null) {
                    ((CountdownWidgetPlugin) plugin.element).detach();
                    plugin.element = null;
                }
                if (engine.element != null) {
                    ((FlutterEngine) engine.element).destroy();
                    engine.element = null;
                }
                return;
            }
            case 22: {
                // The latch is released even when the action throws, so the worker never waits
                // forever.
                try {
                    ((Function0) this.owner).invoke();
                } finally {
                    ((CountDownLatch) this.argument).countDown();
                }
                return;
            }
            case 24: {
                ActivityState request = (ActivityState) this.owner;
                MethodChannel.Result result = (MethodChannel.Result) this.argument;
                if (request.holder == result) {
                    request.holder = null;
                    result.error("PHOTO_READ_FAILED", "无法读取所选照片", null);
                }
                return;
            }
            case 25: {
                HtmlPreviewView session = (HtmlPreviewView) this.owner;
                // Only the current, open page reports; the flag itself was set when the error
                // was seen.
                if (!session.disposed && session.webView == this.argument) {
                    Map<Object, Object> state = new LinkedHashMap<>(session.state);
                    state.put("hasScriptError", Boolean.TRUE);
                    session.channel.invokeMethod("state", state, null);
                }
                return;
            }
            case 29: {
                // The end of an overlay notice: it fades out, then goes, unless a newer one replaced it.
                OverlayToast toast = (OverlayToast) this.owner;
                TextView view = (TextView) this.argument;
                if (toast.overlayView == view) {
                    view.animate().alpha(0.0F).setDuration(180L).withEndAction(new CallbackTask(toast, 30, view)).start();
                }
                return;
            }
            case 30: {
                OverlayToast toast = (OverlayToast) this.owner;
                if (toast.overlayView == this.argument) {
                    toast.dismiss();
                }
                return;
            }
            case 59: {
                // The call microphone did not start in time: the capture ends with that error.
                app.bridge2.CallCapturePlugin plugin = (app.bridge2.CallCapturePlugin) this.owner;
                app.bridge2.AudioCaptureSession session = (app.bridge2.AudioCaptureSession) this.argument;
                if (session.callback == this) {
                    plugin.halt(session);
                    new app.channel.TaskRunnable(plugin, session, "CAPTURE_START_TIMEOUT", 6).run();
                }
                return;
            }
            case 15:
                // Encoded recording bytes, handed to the dispatcher's sink on its thread.
                ((app.screen.dispatch.Dispatcher) this.owner).sendBytes(this.argument);
                return;
            default:
                throw new IllegalStateException("CallbackTask kind " + this.kind);
        }
    }
}
