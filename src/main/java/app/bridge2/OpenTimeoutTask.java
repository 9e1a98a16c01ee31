/*
 * Fails the camera open with CAMERA_OPEN_TIMEOUT when it is still pending for the generation that
 * scheduled this task.
 */
package app.bridge2;

public final class OpenTimeoutTask
        implements Runnable {
    public final long generation;
    public final CameraController session;

    public OpenTimeoutTask(long l, CameraController cameraController) {
        this.generation = l;
        this.session = cameraController;
    }

    @Override
    public final void run() {
        // A generation that changed or a result that is already answered means the open finished
        // or was replaced, so the late timeout does nothing.
        if (this.generation == this.session.generation && this.session.pendingResult != null) {
            this.session.failWithError("CAMERA_OPEN_TIMEOUT");
        }
    }
}
