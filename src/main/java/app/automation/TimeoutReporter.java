package app.automation;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** Reports "timeout" when a recognition has not answered within its time. */
public final class TimeoutReporter extends RecognitionReport implements Runnable {
    public TimeoutReporter(Ref.BooleanRef reported, long requestGeneration, OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service, String sessionId, int revision, ScreenGeometry geometry,
            long actionEpoch, Function1 callback, Map arguments, long started) {
        super(reported, requestGeneration, processor, service, sessionId, revision, geometry, actionEpoch, callback, arguments,
                started);
    }

    @Override
    public void run() {
        report("timeout", CollectionsKt.emptyList());
    }
}
