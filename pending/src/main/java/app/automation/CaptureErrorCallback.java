package app.automation;

import android.media.ImageReader;

import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import app.capture.CaptureState;
import app.frames.FrameHandler;
import app.functions.BiCallback;
import app.functions.ErrorSink;
import app.lang.Unit;
import app.runtime.AudioRecordHolder;
import app.runtime.BooleanRef;

public final class CaptureErrorCallback implements BiCallback {
    public final BooleanRef cancelFlag;
    public final TogetherPlayCaptureService service;
    public final AudioRecordHolder sink;
    public final String sessionId;
    public final CaptureState captureState;
    public final FrameHandler frameHandler;
    public final ErrorSink errorSink;
    public final ImageReader imageReader;

    public CaptureErrorCallback(FrameHandler frameHandler, ErrorSink errorSink, BooleanRef cancelFlag, AudioRecordHolder audioRecordHolder, CaptureState captureState, ImageReader imageReader, TogetherPlayCaptureService service, String sessionId) {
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
}
