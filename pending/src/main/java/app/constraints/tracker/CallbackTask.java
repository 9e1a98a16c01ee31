package app.constraints.tracker;

import android.view.View;

import app.bridge2.CameraController;
import app.bridge2.CountdownWidgetPlugin;
import app.bridge2.FrameRequest;
import app.bridge2.VoiceCallBubble;

import io.flutter.embedding.engine.FlutterEngine;

import kotlin.jvm.internal.Ref;

/**
 * A posted step picked by kind; owner and argument are cast to what that kind expects. Each kind's
 * branch stands alone.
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
            default:
                throw new IllegalStateException("CallbackTask kind " + this.kind);
        }
    }
}
