package app.automation;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** One recognition request of OcrFrameProcessor, and how its outcome is reported (once) to the caller. */
public abstract class RecognitionReport {
    public final Ref.BooleanRef reported;
    public final long requestGeneration;
    public final OcrFrameProcessor processor;
    public final TogetherPlayAccessibilityService service;
    public final String sessionId;
    public final int revision;
    public final ScreenGeometry geometry;
    public final long actionEpoch;
    public final Function1 callback;
    public final Map arguments;
    public final long started;

    protected RecognitionReport(Ref.BooleanRef reported, long requestGeneration, OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service, String sessionId, int revision, ScreenGeometry geometry,
            long actionEpoch, Function1 callback, Map arguments, long started) {
        this.reported = reported;
        this.requestGeneration = requestGeneration;
        this.processor = processor;
        this.service = service;
        this.sessionId = sessionId;
        this.revision = revision;
        this.geometry = geometry;
        this.actionEpoch = actionEpoch;
        this.callback = callback;
        this.arguments = arguments;
        this.started = started;
    }

    void report(String status, List boxes) {
        OcrFrameProcessor.deliverResult(reported, requestGeneration, processor, service, sessionId, revision, geometry,
                actionEpoch, callback, arguments, started, status, boxes, false);
    }
}
