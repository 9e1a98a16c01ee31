package app.automation;

import android.media.ImageReader;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import app.capture.FrameHandler;
import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Run once a usable (not black) frame is in hand, before it is saved: no further frame is taken
 * for this attempt, and the overlay hidden for the capture is shown again on the main thread.
 * From here a failure to save ends the attempt (TogetherPlayCaptureService.handleImage).
 */
public final class DeferredAction implements Runnable {
    public final BooleanRef handedOff;
    public final TogetherPlayCaptureService service;
    public final ImageReader reader;
    public final TogetherPlayAccessibilityService accessibility;
    public final FrameHandler frameHandler;

    public DeferredAction(BooleanRef handedOff, TogetherPlayCaptureService service, ImageReader reader, TogetherPlayAccessibilityService accessibility, FrameHandler frameHandler) {
        this.handedOff = handedOff;
        this.service = service;
        this.reader = reader;
        this.accessibility = accessibility;
        this.frameHandler = frameHandler;
    }

    @Override
    public void run() {
        handedOff.element = true;
        try {
            reader.setOnImageAvailableListener(null, null);
        } catch (RuntimeException ignored) {
        }
        service.mainHandler.post(new DispatchTask(accessibility, 2, frameHandler));
    }
}
