package app.automation;

import android.media.ImageReader;

import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import app.capture.CaptureState;
import app.capture.FrameHandler;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class CaptureErrorCallback implements Function2, Runnable {
    public final BooleanRef cancelFlag;
    public final TogetherPlayCaptureService service;
    public final ObjectRef sink;
    public final String sessionId;
    public final CaptureState captureState;
    public final FrameHandler frameHandler;
    public final Function3 errorSink;
    public final ImageReader imageReader;

    public CaptureErrorCallback(FrameHandler frameHandler, Function3 errorSink, BooleanRef cancelFlag, ObjectRef audioRecordHolder, CaptureState captureState, ImageReader imageReader, TogetherPlayCaptureService service, String sessionId) {
        this.cancelFlag = cancelFlag;
        this.service = service;
        this.sink = audioRecordHolder;
        this.sessionId = sessionId;
        this.captureState = captureState;
        this.frameHandler = frameHandler;
        this.errorSink = errorSink;
        this.imageReader = imageReader;
    }

    @Override
    public final Object invoke(Object code, Object message) {
        TogetherPlayCaptureService.finishCapture(this.cancelFlag, this.service, this.sink, this.sessionId, this.captureState, this.frameHandler, this.errorSink, this.imageReader, null, (String) code, (String) message);
        return Unit.INSTANCE;
    }

    /** Ends the attempt with the given error (the name DispatchTask calls it by). */
    public final void reportError(String code, String message) {
        invoke(code, message);
    }

    /** As the attempt's timeout: ends it with the failure its state records. */
    @Override
    public final void run() {
        kotlin.Pair failure = this.captureState.failure();
        invoke(failure.getFirst(), failure.getSecond());
    }
}
