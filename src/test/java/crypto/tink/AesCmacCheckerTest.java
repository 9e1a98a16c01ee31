package crypto.tink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import crypto.aescmac.AesCmacKey;
import crypto.aescmac.AesCmacParameters;
import crypto.bytes.KeyBytes;
import crypto.material.KeyMaterial;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;

import org.conscrypt.Conscrypt;
import org.junit.Test;

public class AesCmacCheckerTest {
    private static final Provider CONSCRYPT = Conscrypt.newProvider();

    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    // RFC 4493 section 4: AES-128 key and the four example messages.
    @Test
    public void matchesRfc4493Vectors() throws Exception {
        AesCmacKey key = AesCmacKey.create(AesCmacParameters.create(16),
                new KeyMaterial(new KeyBytes(hex("2b7e1516 28aed2a6 abf71588 09cf4f3c"))));
        AesCmacChecker prf = AesCmacChecker.create(key, CONSCRYPT);
        String m = "6bc1bee2 2e409f96 e93d7e11 7393172a ae2d8a57 1e03ac9c 9eb76fac 45af8e51"
                + "30c81c46 a35ce411 e5fbc119 1a0a52ef f69f2445 df4f9b17 ad2b417b e66c3710";
        byte[] all = hex(m);
        assertArrayEquals(hex("bb1d6929 e9593728 7fa37d12 9b756746"), prf.compute(16, new byte[0]));
        assertArrayEquals(hex("070a16b4 6b4d4144 f79bdd9d d04a287c"),
                prf.compute(16, java.util.Arrays.copyOf(all, 16)));
        assertArrayEquals(hex("dfa66747 de9ae630 30ca3261 1497c827"),
                prf.compute(16, java.util.Arrays.copyOf(all, 40)));
        assertArrayEquals(hex("51f0bebf 7e3b9d92 fc497417 79363cfe"), prf.compute(16, all));
        // A shorter output is the tag's prefix; more than a tag is refused.
        assertArrayEquals(hex("51f0bebf 7e3b9d92"), prf.compute(8, all));
        try {
            prf.compute(17, all);
            fail();
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }

    @Test
    public void rejectsBadKeySizes() throws Exception {
        try {
            AesCmacParameters.create(24);
            fail();
        } catch (InvalidAlgorithmParameterException e) {
            assertEquals("Invalid key size 192; only 128-bit and 256-bit are supported", e.getMessage());
        }
        try {
            AesCmacKey.create(AesCmacParameters.create(16), new KeyMaterial(new KeyBytes(new byte[32])));
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("Key size mismatch", e.getMessage());
        }
        // A key built without create still fails when it is used.
        try {
            AesCmacChecker.create(new AesCmacKey(new AesCmacParameters(24),
                    new KeyMaterial(new KeyBytes(new byte[24]))), CONSCRYPT);
            fail();
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }
}
