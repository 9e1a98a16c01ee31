package app.text;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A reply to Dart run on the UI thread, picked by kind. 4: the value as success. 5: a share that
 * failed before the chooser opened, answered as outcome "failed" with its reason code.
 */
public final class ResultEvent implements Function0 {
    public final MethodChannel.Result result;
    public final int kind;
    public final Object value;

    public ResultEvent(MethodChannel.Result result, int kind, Object value) {
        this.result = result;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 4:
                this.result.success(this.value);
                break;
            case 5: {
                Map<String, Object> outcome = new LinkedHashMap<>();
                outcome.put("outcome", "failed");
                outcome.put("reason", this.value);
                this.result.success(outcome);
                break;
            }
            default:
                throw new IllegalStateException("ResultEvent kind " + this.kind);
        }
        return Unit.INSTANCE;
    }
}
