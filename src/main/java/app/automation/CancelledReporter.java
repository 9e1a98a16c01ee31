package app.automation;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** The running recognition of one session: cancel() closes its recognizer and reports "cancelled" (a result that invalidate has already made stale). */
public final class CancelledReporter {
    public final z4.d_2 engine;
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

    public CancelledReporter(z4.d_2 engine, Ref.BooleanRef reported, long requestGeneration, OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service, String sessionId, int revision, ScreenGeometry geometry,
            long actionEpoch, Function1 callback, Map arguments, long started) {
        this.engine = engine;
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

    public void cancel() {
        engine.close();
        report("cancelled", CollectionsKt.emptyList());
    }
}
