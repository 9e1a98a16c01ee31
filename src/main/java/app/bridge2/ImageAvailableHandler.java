/*
 * Listens for frames from an ImageReader for one camera generation. Each frame first feeds the
 * brightness estimate for the preview when that is enabled. It then goes to the pending capture
 * request, if one exists for this generation and has not been claimed. The claimed frame is
 * rotated and encoded to JPEG, and the result or the error is posted to the main handler as a
 * task. Every acquired image is closed on each path.
 */
package app.bridge2;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.SystemClock;

import app.constraints.tracker.CallbackTask;
import app.input.ImageJpegEncoder;

import kotlin.jvm.internal.Intrinsics;

public final class ImageAvailableHandler
        implements ImageReader.OnImageAvailableListener {
    public final CameraController session;
    public final long generation;

    public ImageAvailableHandler(long l, CameraController cameraController) {
        this.session = cameraController;
        this.generation = l;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        CameraController cameraController = this.session;
        long l = this.generation;
        Intrinsics.checkNotNull(imageReader);
        Double d = null;
        Image image = null;
        try {
            // acquireLatestImage drops older queued frames and throws IllegalStateException when
            // too many images are held; that case is treated as no frame.
            image = imageReader.acquireLatestImage();
        }
        catch (IllegalStateException illegalStateException) {
        }
        if (image == null) {
            return;
        }
        // Frames from a reader of an older generation are discarded after a restart.
        if (l != cameraController.generation) {
            image.close();
            return;
        }
        if (cameraController.previewEnabled) {
            PreviewState previewState;
            if (cameraController.usePreviewSurface && (previewState = cameraController.previewState) != null) {
                try {
                    int sensorOrientation = cameraController.sensorOrientation;
                    int displayRotation = ((Number) cameraController.rotationProvider.invoke()).intValue();
                    // Back cameras subtract the display rotation and front cameras add it. For
                    // example, sensor 90 with display 90 gives 0 on the back camera and 180 on the
                    // front; adding 360 keeps the sum positive before the modulo.
                    int n2 = (sensorOrientation + (!cameraController.frontFacing ? -displayRotation : displayRotation) + 360) % 360;
                    d = previewState.computeBrightness(image, n2, cameraController.zoomLevel, SystemClock.elapsedRealtime());
                }
                catch (RuntimeException runtimeException) {
                }
                // A failure or null result from computeBrightness only skips the update, and
                // capture handling below still runs.
                if (d != null) {
                    double d2 = d;
                    Handler handler = cameraController.mainHandler;
                    ScheduledUpdate scheduledUpdate = new ScheduledUpdate(l, cameraController, previewState, d2);
                    handler.post(scheduledUpdate);
                }
            }
        }
        FrameRequest frameRequest = (FrameRequest) cameraController.pendingCapture.get();
        // Leaves the frame unused when no request is pending or the request was made for another
        // generation.
        if (frameRequest == null || frameRequest.generation != l) {
            image.close();
            return;
        }
        // Only one frame may be claimed for a pending capture
        if (!frameRequest.cancelled.compareAndSet(false, true)) {
            // Another frame already claimed this request, so this one is dropped.
            image.close();
            return;
        }
        long l2 = System.currentTimeMillis();
        // The wall-clock time and the monotonic time in microseconds are taken before encoding, so
        // encoding time does not shift them.
        long l3 = SystemClock.elapsedRealtimeNanos() / 1000L;
        int sensorOrientation = cameraController.sensorOrientation;
        int displayRotation = ((Number) cameraController.rotationProvider.invoke()).intValue();
        int n = (sensorOrientation + (!cameraController.frontFacing ? -displayRotation : displayRotation) + 360) % 360;
        try {
            // The request's maxDimension and quality limit the output size and JPEG compression.
            EncodedImage encodedImage = ImageJpegEncoder.encodeImageToJpeg(image, n, frameRequest.maxDimension, frameRequest.quality);
            Handler handler = cameraController.mainHandler;
            FrameDeliveryTask frameDeliveryTask = new FrameDeliveryTask(cameraController, frameRequest, l, encodedImage, l2, l3);
            handler.post(frameDeliveryTask);
        }
        catch (Exception exception) {
            Handler handler = cameraController.mainHandler;
            // An encoding failure is reported through a task on the main handler, so the request
            // still gets an answer.
            CallbackTask callbackTask = new CallbackTask(cameraController, 19, frameRequest);
            handler.post(callbackTask);
        }
        finally {
            // Runs after the delivery task is posted, so the task relies on encoded bytes and not
            // on the Image.
            image.close();
        }
    }
}
