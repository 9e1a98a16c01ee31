/*
 * Turns a two-argument callback, a result map and an error string, into one reply on a Flutter
 * MethodChannel.Result. The shape of the reply depends on type.
 */
package app.bridge2;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

public final class ResultCallback implements Function2 {
    public final int type;

    public final MethodChannel.Result result;

    public ResultCallback(MethodChannel.Result methodResult, int i2) {
        this.type = i2;
        this.result = methodResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object obj3;
        Map map = (Map) obj;
        String str = (String) obj2;
        switch (this.type) {
            case 0:
                MethodChannel.Result methodResult = this.result;
                // A null error string means success, and the map is sent as is. Otherwise the
                // string itself becomes the error code, with no message or details.
                if (str == null) {
                    methodResult.success(map);
                } else {
                    methodResult.error(str, null, null);
                }
                return Unit.INSTANCE;
            default:
                MethodChannel.Result methodResult2 = this.result;
                // Other types send ACTION_REJECTED with the string as the message. The details map
                // holds only controlDiagnostics, which is null when the map or that key is absent.
                if (str != null) {
                    if (map != null) {
                        obj3 = map.get("controlDiagnostics");
                    } else {
                        obj3 = null;
                    }
                    methodResult2.error("ACTION_REJECTED", str, MapsKt.mapOf(new Pair("controlDiagnostics", obj3)));
                } else {
                    methodResult2.success(map);
                }
                return Unit.INSTANCE;
        }
    }
}
