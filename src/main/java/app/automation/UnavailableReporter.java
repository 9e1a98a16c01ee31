package app.automation;

import com.google.android.gms.tasks.OnFailureListener;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** Reports "unavailable" when the recognizer fails on a frame. */
public final class UnavailableReporter extends RecognitionReport implements OnFailureListener {
    public UnavailableReporter(Ref.BooleanRef reported, long requestGeneration, OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service, String sessionId, int revision, ScreenGeometry geometry,
            long actionEpoch, Function1 callback, Map arguments, long started) {
        super(reported, requestGeneration, processor, service, sessionId, revision, geometry, actionEpoch, callback, arguments,
                started);
    }

    @Override
    public void onFailure(Exception failure) {
        report("unavailable", CollectionsKt.emptyList());
    }
}
