package app.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.OutputPrefixType;

import crypto.core.KeyEntry;
import crypto.internal.OpaqueKey;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class KeysetSerializerTest {

    @Test
    public void unparsedTemplatesRoundTripAndMalformedBytesFail() throws Exception {
        byte[] bytes = KeyTemplate.newBuilder().setTypeUrl("type.googleapis.com/example.Key")
                .setOutputPrefixType(OutputPrefixType.TINK).build().toByteArray();
        KeyEntry parsed = KeysetSerializer.parseKey(bytes);
        assertTrue(parsed instanceof OpaqueKey);
        assertTrue(parsed.hasIdRequirement());
        assertArrayEquals(bytes, KeysetSerializer.serializeKey(parsed));
        try {
            KeysetSerializer.parseKey(new byte[] {(byte) 0xff});
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("Failed to parse proto", e.getMessage());
        }
    }
}
