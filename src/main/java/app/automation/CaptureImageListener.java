package app.automation;

import android.media.Image;
import android.media.ImageReader;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import app.capture.CaptureState;
import app.capture.FrameHandler;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class CaptureImageListener implements ImageReader.OnImageAvailableListener {
    public final CaptureState captureState;
    public final BooleanRef cancelFlag;
    public final BooleanRef stopFlag;
    public final String sessionId;
    public final TogetherPlayCaptureService service;
    public final ObjectRef sink;
    public final FrameHandler frameHandler;
    public final Function3 errorSink;
    public final ImageReader imageReader;
    public final TogetherPlayAccessibilityService accessibilityService;

    public CaptureImageListener(CaptureState captureState, BooleanRef cancelFlag, BooleanRef stopFlag, String sessionId, TogetherPlayCaptureService togetherPlayCaptureService, ObjectRef audioRecordHolder, FrameHandler frameHandler, Function3 errorSink, ImageReader imageReader, TogetherPlayAccessibilityService togetherPlayAccessibilityService) {
        this.captureState = captureState;
        this.cancelFlag = cancelFlag;
        this.stopFlag = stopFlag;
        this.sessionId = sessionId;
        this.service = togetherPlayCaptureService;
        this.sink = audioRecordHolder;
        this.frameHandler = frameHandler;
        this.errorSink = errorSink;
        this.imageReader = imageReader;
        this.accessibilityService = togetherPlayAccessibilityService;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        Image image;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            this.captureState.failed = true;
            image = null;
        }
        if (image != null) {
            TogetherPlayCaptureService.handleImage(this.cancelFlag, this.stopFlag, this.sessionId, this.service, this.captureState, this.sink, this.frameHandler, this.errorSink, this.imageReader, this.accessibilityService, image);
        }
    }
}
