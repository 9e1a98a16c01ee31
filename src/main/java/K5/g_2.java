package K5;

import app.bridge2.ResultSink;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The reply a ResultSink posts for a PCM call: kind 2 answers success with the map, kind 3 answers
 * an error whose code is the string. The sink's data is the Dart call's MethodChannel.Result.
 */
public final class g_2 implements Function0 {
    public final ResultSink sink;
    public final int kind;
    public final Object value;

    public g_2(ResultSink sink, int kind, Object value) {
        this.sink = sink;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke() {
        MethodChannel.Result result = (MethodChannel.Result) this.sink.data;
        this.sink.finished = true;
        if (this.kind == 2) {
            result.success((Map) this.value);
        } else {
            result.error((String) this.value, null, null);
        }
        return Unit.INSTANCE;
    }
}
