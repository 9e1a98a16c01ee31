package crypto.tink;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import bytes.Bytes;

import keys.AesCmacKey;

import compat.LogFormatter;

public final class AesCmacChecker {
    /**
     * Checks run in this order: the FIPS-mode gate, provider support for AESCMAC, parameter
     * validation, then the key bytes. The first failure throws. An empty key makes SecretKeySpec
     * throw IllegalArgumentException.
     */
    public static AesCmacChecker create(AesCmacKey key, Provider provider)
        throws GeneralSecurityException {
        AesCmacChecker checker = new AesCmacChecker();
        if (!LogFormatter.isSupported(1)) {
            throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.");
        }
        try {
            Mac.getInstance("AESCMAC", provider);
        } catch (NoSuchAlgorithmException e) {
            throw new GeneralSecurityException("AES-CMAC not available.", e);
        }
        key.parameters.validate();
        byte[] keyBytes = ((Bytes) key.keyMaterial.value).toByteArray();
        new SecretKeySpec(keyBytes, "AES");
        return checker;
    }
}
