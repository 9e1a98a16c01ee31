/*
 * Receives open, disconnect and error events for one camera open attempt, tagged with the
 * controller generation that was current when the callback was created. Events from an older
 * generation are dropped after the device is closed, so only the latest open can install a device
 * or report a failure.
 */
package app.bridge2;

import android.hardware.camera2.CameraDevice;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final long generation;
    public final CameraController owner;

    public CameraStateCallback(long generation, CameraController controller) {
        super();
        this.generation = generation;
        owner = controller;
    }

    @Override
    public final void onDisconnected(final CameraDevice camera) {
        camera.close();
        if (generation != owner.generation){
            return;
        }
        owner.failWithError("CAMERA_DISCONNECTED");
    }

    @Override
    public final void onError(final CameraDevice camera, final int error) {
        camera.close();
        if (generation != owner.generation){
            return;
        }

        // Codes 1 and 2 are the framework's camera-in-use and max-cameras-in-use errors and map to
        // CAMERA_IN_USE; any other code becomes CAMERA_OPEN_FAILED.
        String message = error != 1 && error != 2 ? "CAMERA_OPEN_FAILED" : "CAMERA_IN_USE";
        owner.failWithError(message);
    }

    @Override
    public final void onOpened(final CameraDevice camera) {
        if (generation != owner.generation){
            // A stale open still delivers a device, and it is closed here or it would stay held.
            camera.close();
            return;
        }
        owner.cameraDevice = camera;

        owner.startPreviewSession(generation);
    }
}
