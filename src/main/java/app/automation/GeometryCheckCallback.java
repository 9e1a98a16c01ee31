package app.automation;

import android.os.Handler;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import app.input.TargetReadyChecker;
import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Finishes a capture request after checking that the target is still ready and that the
 * accessibility service accepts the reported width and height.
 */
public final class GeometryCheckCallback implements Function3 {
    public final BooleanRef state;
    public final Handler handler;
    public final MethodChannel.Result resultChannel;
    public final String key;
    public final Object target;
    public final long deadlineMillis;

    public GeometryCheckCallback(long deadlineMillis, BooleanRef state, Handler handler, MethodChannel.Result resultChannel, Object target, String key) {
        this.state = state;
        this.handler = handler;
        this.resultChannel = resultChannel;
        this.key = key;
        this.target = target;
        this.deadlineMillis = deadlineMillis;
    }

    @Override
    public Object invoke(Object result, Object errorCode, Object errorMessage) {
        BooleanRef state = this.state;
        Handler handler = this.handler;
        MethodChannel.Result resultChannel = this.resultChannel;
        String key = this.key;
        Object target = this.target;
        long deadlineMillis = this.deadlineMillis;
        Map metrics = (Map) result;
        String code = (String) errorCode;
        String em = (String) errorMessage;
        // state is the request's completion flag. Once it is set, later callbacks return early, so
        // the channel is answered at most once.
        if (state.element) {
            return Unit.INSTANCE;
        }
        if (em != null) {
            // An error message that arrives without a code is reported as CAPTURE_FAILED.
            TargetReadyChecker.failRequest(state, resultChannel, code == null ? "CAPTURE_FAILED" : code, em);
            return Unit.INSTANCE;
        }
        String targetState = TargetReadyChecker.captureTargetState(key, "after", target);
        if (TargetReadyChecker.handleNonReadyState(state, resultChannel, targetState)) {
            return Unit.INSTANCE;
        }
        // While the window is still pending, the readiness poll re-runs in mode 1 after 100 ms
        // instead of failing.
        if (targetState.equals("WINDOW_PENDING")) {
            handler.postDelayed(new CaptureTask(state, deadlineMillis, handler, key, target, resultChannel, 1), 100L);
            return Unit.INSTANCE;
        }
        TogetherPlayAccessibilityService service = TogetherPlayAccessibilityService.instance;
        TogetherPlayAccessibilityService svc = TogetherPlayAccessibilityService.instance;
        // Without an accessibility service the geometry can't be verified, so this is reported the
        // same way as a geometry mismatch.
        if (svc == null) {
            TargetReadyChecker.failRequest(state, resultChannel, "CAPTURE_GEOMETRY_CHANGED", "\u753b\u9762\u4f4d\u7f6e\u65e0\u6cd5\u786e\u8ba4\uff0c\u8bf7\u91cd\u65b0\u89c2\u5bdf");
            return Unit.INSTANCE;
        }
        // A missing map or a non-numeric width or height becomes 0 before the geometry check.
        Object rawWidth = metrics != null ? metrics.get("width") : null;
        Number w = rawWidth instanceof Number ? (Number) rawWidth : null;
        int width = w != null ? w.intValue() : 0;
        Object rawHeight = metrics != null ? metrics.get("height") : null;
        Number h = rawHeight instanceof Number ? (Number) rawHeight : null;
        int height = h != null ? h.intValue() : 0;
        if (!svc.captureGeometry(null, width, height)) {
            TargetReadyChecker.failRequest(state, resultChannel, "CAPTURE_GEOMETRY_CHANGED", "\u753b\u9762\u4f4d\u7f6e\u65e0\u6cd5\u786e\u8ba4\uff0c\u8bf7\u91cd\u65b0\u89c2\u5bdf");
        } else {
            // The flag is set before success is sent, so any later callback returns early.
            state.element = true;
            resultChannel.success(metrics);
        }
        return Unit.INSTANCE;
    }

}
