package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import encoders.EncoderContext;
import encoders.EncodingException;
import encoders.FieldDescriptor;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderContextTest {

    static final class Point {
        final String label;
        final long x;

        Point(String label, long x) {
            this.label = label;
            this.x = x;
        }
    }

    private static String encode(JsonEncoderBuilder builder, Object value) throws Exception {
        StringWriter out = new StringWriter();
        new JsonEncoderContext(out, builder.objectEncoders, builder.valueEncoders,
                builder.fallbackEncoder, builder.ignoreNullValues).writeValue(value);
        return out.toString();
    }

    @Test
    public void encodesRegisteredObjectsValuesAndContainers() throws Exception {
        JsonEncoderBuilder builder = new JsonEncoderBuilder();
        builder.registerEncoder(Point.class, (value, context) -> {
            Point p = (Point) value;
            ((EncoderContext) context).add(new FieldDescriptor("label", 1), p.label);
            ((EncoderContext) context).addLong(new FieldDescriptor("x", 2), p.x);
            ((EncoderContext) context).add(new FieldDescriptor("note", 3), null);
        });
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", new Point("a\"b", 7));
        map.put("ok", true);
        map.put("bytes", new byte[] {1, 2, 3});
        map.put("list", Arrays.asList(1, 2.5, "s"));
        map.put("when", new Date(1704164645006L));
        assertEquals("{\"p\":{\"label\":\"a\\\"b\",\"x\":7,\"note\":null},\"ok\":true,"
                        + "\"bytes\":\"AQID\",\"list\":[1,2.5,\"s\"],"
                        + "\"when\":\"2024-01-02T03:04:05.006Z\"}",
                encode(builder, map));

        // With ignoreNullValues a null field is dropped, name included.
        builder.ignoreNullValues = true;
        assertEquals("{\"label\":\"c\",\"x\":1}", encode(builder, new Point("c", 1)));
    }

    @Test
    public void failsForUnknownTypesAndNonStringKeys() throws Exception {
        JsonEncoderBuilder builder = new JsonEncoderBuilder();
        try {
            encode(builder, new Point("a", 1));
            fail();
        } catch (EncodingException e) {
            assertTrue(e.getMessage().startsWith("Couldn't find encoder for type"));
        }
        try {
            encode(builder, Collections.singletonMap(1, "v"));
            fail();
        } catch (EncodingException e) {
            assertTrue(e.getMessage().startsWith("Only String keys"));
        }
    }
}
