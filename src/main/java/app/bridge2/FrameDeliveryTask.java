/*
 * Runs on the main handler to finish one pending frame request with an encoded JPEG. It first
 * claims the request by clearing the session's pendingCapture slot. When the request still belongs
 * to the current generation and session, it reports a map of image data and timing. Otherwise it
 * reports CAMERA_CANCELLED.
 */
package app.bridge2;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class FrameDeliveryTask
        implements Runnable {
    public final long capturedAtEpochMs;
    public final long generation;
    public final EncodedImage frame;
    public final long monotonicMicros;
    public final FrameRequest pending;
    public final CameraController session;

    public FrameDeliveryTask(CameraController cameraController, FrameRequest frameRequest, long l, EncodedImage encodedImage, long l2, long l3) {
        this.session = cameraController;
        this.pending = frameRequest;
        this.generation = l;
        this.frame = encodedImage;
        this.capturedAtEpochMs = l2;
        this.monotonicMicros = l3;
    }

    @Override
    public final void run() {
        AtomicReference atomicReference = this.session.pendingCapture;
        FrameRequest frameRequest = this.pending;
        do {
            // Only the run that clears the pending request reports its result
            if (atomicReference.compareAndSet(frameRequest, null)) {
                if (this.generation == this.session.generation && frameRequest.sessionId.equals(this.session.sessionId)) {
                    // Bumps the session counter before reading it, so each delivered frame gets an
                    // id one higher than the last.
                    long frameId = ++this.session.lastUpdateTime;
                    frameRequest.complete.invoke(MapsKt.mapOf(new Pair[]{
                            new Pair("sessionId", frameRequest.sessionId),
                            new Pair("generation", this.generation),
                            new Pair("frameId", frameId),
                            new Pair("bytes", this.frame.bytes),
                            new Pair("mimeType", "image/jpeg"),
                            new Pair("width", this.frame.width),
                            new Pair("height", this.frame.height),
                            new Pair("capturedAtEpochMs", this.capturedAtEpochMs),
                            new Pair("monotonicMicros", this.monotonicMicros),
                            new Pair("lumaSignature", this.frame.signature),
                            new Pair("sharpness", this.frame.sharpness)}), null);
                    return;
                }
                // Reached when the camera restarted or the session changed after the frame was
                // taken, so the caller gets an error rather than a stale image.
                frameRequest.complete.invoke(null, "CAMERA_CANCELLED");
                return;
            }
        } while (atomicReference.get() == frameRequest);
    }
}
