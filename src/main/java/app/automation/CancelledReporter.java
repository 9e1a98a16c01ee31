package app.automation;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** The running recognition of one session: cancel() closes its recognizer and reports "cancelled" (a result that invalidate has already made stale). */
public final class CancelledReporter extends RecognitionReport {
    public final z4.d_2 engine;

    public CancelledReporter(z4.d_2 engine, Ref.BooleanRef reported, long requestGeneration, OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service, String sessionId, int revision, ScreenGeometry geometry,
            long actionEpoch, Function1 callback, Map arguments, long started) {
        super(reported, requestGeneration, processor, service, sessionId, revision, geometry, actionEpoch, callback, arguments,
                started);
        this.engine = engine;
    }

    public void cancel() {
        engine.close();
        report("cancelled", CollectionsKt.emptyList());
    }
}
