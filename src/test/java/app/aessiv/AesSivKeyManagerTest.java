package app.aessiv;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AesSivKeyManagerTest {
    private static DartExecutor.Reply call(String method, Map<String, Object> arguments) {
        DartExecutor.Reply reply = new DartExecutor.Reply();
        new AesSivKeyManager(9).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    @Test
    public void chatImageDecodeCompressesWithinTheBudgetAndRefusesBadArguments() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("bytes", png.toByteArray());
        arguments.put("maxOutputBytes", 100000);
        arguments.put("maxUnits", 2);

        DartExecutor.Reply reply = call("compress", arguments);
        assertEquals("success", reply.kind);
        assertEquals(1, ((List<?>) reply.value).size());

        arguments.remove("bytes");
        reply = call("compress", arguments);
        assertEquals("INVALID_ARGUMENT", reply.errorCode);
        assertEquals("notImplemented", call("decode", arguments).kind);
    }
}
