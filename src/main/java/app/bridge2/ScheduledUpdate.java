/*
 * Deferred task that publishes a measured preview luminance to the camera controller. When it
 * runs, it stores the value and emits a state event only if the generation, the preview flag and
 * the preview state object all still match. A reopened camera, a stopped preview or a replaced
 * state makes it do nothing.
 */
package app.bridge2;

public final class ScheduledUpdate implements Runnable {
    public final long generation;
    public final CameraController owner;
    public final PreviewState previewState;
    public final double luminance;

    public ScheduledUpdate(long generation,
                           CameraController owner,
                           PreviewState previewState,
                           double luminance) {
        this.generation = generation;
        this.owner = owner;
        this.previewState = previewState;
        this.luminance = luminance;
    }

    @Override
    public final void run() {
        if (generation == owner.generation &&
            owner.previewEnabled &&
            owner.previewState == previewState) {

            owner.previewLuminance = luminance;
            owner.eventSink.invoke(owner.toEventMap(null));
        }
    }
}
