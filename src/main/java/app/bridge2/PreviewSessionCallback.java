/*
 * Handles the outcome of configuring a camera capture session for preview. A result counts only if
 * the controller's generation and session serial still match the values captured at creation and,
 * on success, the controller still holds the same device; otherwise the session is closed and
 * ignored. A matching success starts a repeating preview request, stores the session, enables
 * preview, and publishes a state event to the event sink and to any waiting result callback. A
 * matching failure reports CAMERA_PREVIEW_FAILED.
 */
package app.bridge2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import kotlin.jvm.functions.Function2;

public final class PreviewSessionCallback extends CameraCaptureSession.StateCallback {
    public final long generation;
    public final CameraController owner;
    public final int requestId;
    public final CameraDevice device;
    public final Surface previewSurface;
    public final Surface captureSurface;

    public PreviewSessionCallback(long generation,
                                  CameraController owner,
                                  int requestId,
                                  CameraDevice device,
                                  Surface previewSurface,
                                  Surface captureSurface) {

        super();
        this.generation = generation;
        this.owner = owner;
        this.requestId = requestId;
        this.device = device;
        this.previewSurface = previewSurface;
        this.captureSurface = captureSurface;
    }

    @Override
    public final void onConfigureFailed(final CameraCaptureSession session) {
        session.close();
        // A newer generation means the camera was reopened, and a newer serial means a later
        // session replaced this one; in either case this failure belongs to no current request.
        if (generation != owner.generation 
            || requestId != owner.sessionSerial){
            return;
        }
        owner.failWithError("CAMERA_PREVIEW_FAILED");
    }

    @Override
    public final void onConfigured(final CameraCaptureSession session) {
        // The device check rejects a session built on a device the controller has since replaced.
        if (generation != owner.generation 
            || requestId != owner.sessionSerial 
            || device != owner.cameraDevice){
            session.close();
            return;
        }

        try {
            // Template 1 is the framework's TEMPLATE_PREVIEW.
            CaptureRequest.Builder builder = device.createCaptureRequest(1);
            // With both surfaces as targets, every repeating frame reaches both the preview
            // surface and the capture surface.
            builder.addTarget(previewSurface);
            builder.addTarget(captureSurface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, owner.afMode);
            // AE mode 1 is CONTROL_AE_MODE_ON, which turns on automatic exposure; the autofocus
            // mode comes from the controller.
            builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
            CaptureRequest request = builder.build();
            session.setRepeatingRequest(request, null, owner.cameraHandler);
            // The session is stored only after setRepeatingRequest succeeds, so a throw leaves no
            // half-started session on the controller.
            owner.captureSession = session;
            owner.previewEnabled = true;
            owner.eventSink.invoke(owner.toEventMap(null));
            Function2 callback = owner.pendingResult;
            if (callback != null) {
                // The pending result is cleared before it is invoked, so it completes at most
                // once.
                owner.pendingResult = null;
                callback.invoke(owner.toEventMap(null), null);
            }
        }
        catch (Exception e) {
            // Any failure in the block, such as a CameraAccessException from building the request,
            // closes the session and reports the same error as a failed configuration.
            session.close();
            owner.failWithError("CAMERA_PREVIEW_FAILED");
        }
    }
}
