package app.automation;

import android.media.projection.MediaProjection;

import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * The system ended the screen sharing (the user revoked it or another projection took over): the
 * session is told captureRevoked and the capture service stops, which releases display and reader.
 * From API 34 a resize of the captured content (a rotation) resizes the capture, as
 * onConfigurationChanged does below 34.
 */
public final class ProjectionCallback extends MediaProjection.Callback {
    public final TogetherPlayCaptureService service;
    public final MediaProjection projection;

    public ProjectionCallback(TogetherPlayCaptureService service, MediaProjection projection) {
        this.service = service;
        this.projection = projection;
    }

    @Override
    public void onStop() {
        // A callback of an older projection does not end the current one.
        if (service.mediaProjection != projection) {
            return;
        }
        NativeSignals.dispatchSignal("captureRevoked", service.sessionId, MapsKt.mapOf(new Pair("reason", "projection_stopped"), new Pair("revision", service.revision)));
        service.stopSelf();
    }

    @Override
    public void onCapturedContentResize(int width, int height) {
        if (service.mediaProjection == projection && service.captureHandler != null) {
            service.captureHandler.post(new CaptureRetryTask(service, width, height));
        }
    }
}
