/*
 * Value object describing one frame request: the controller generation and session it belongs to,
 * a size cap and quality, the callback that completes it, and a cancellation flag. Equality,
 * hashing and the string form cover every field except the cancellation flag, so two requests that
 * differ only in cancellation compare equal.
 */
package app.bridge2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameRequest {
    public final AtomicBoolean cancelled;
    public final ResultCallback complete;
    public final long generation;
    public final int maxDimension;
    public final int quality;
    public final String sessionId;

    public FrameRequest(long generation, String sessionId, int maxDimension, int quality, ResultCallback complete) {
        this.generation = generation;
        this.sessionId = sessionId;
        this.maxDimension = maxDimension;
        this.quality = quality;
        this.complete = complete;
        // Each request starts uncancelled with its own flag, and the AtomicBoolean lets another
        // thread cancel it without a lock.
        this.cancelled = new AtomicBoolean(false);
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FrameRequest)) {
            return false;
        }
        FrameRequest frameRequest = (FrameRequest) o;
        // sessionId is dereferenced, so a null sessionId throws NullPointerException here;
        // complete is compared with the callback's own equals.
        return this.generation == frameRequest.generation && this.sessionId.equals(frameRequest.sessionId) && this.maxDimension == frameRequest.maxDimension && this.quality == frameRequest.quality && this.complete.equals(frameRequest.complete);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash mixes the same fields that equals compares and leaves out the cancellation
        // flag.
        return this.complete.hashCode() + androidx.fragment.app.D0_2.v(this.quality, androidx.fragment.app.D0_2.v(this.maxDimension, androidx.fragment.app.D0_2.i(this.sessionId, Long.hashCode(this.generation) * 31, 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FrameRequest(generation=").append(this.generation).append(", sessionId=").append(this.sessionId).append(", maxDimension=").append(this.maxDimension).append(", quality=").append(this.quality).append(", complete=").append(this.complete).append(')');
        return sb.toString();
    }
}
