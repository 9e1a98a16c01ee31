package crypto.tink;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.crypto.tink.util.Bytes;

import crypto.aescmac.AesCmacKey;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public final class AesCmacChecker {
    /**
     * Checks run in this order: the FIPS-mode gate, provider support for AESCMAC, parameter
     * validation, then the key bytes. The first failure throws. An empty key makes SecretKeySpec
     * throw IllegalArgumentException.
     */
    public static AesCmacChecker create(AesCmacKey key, Provider provider)
        throws GeneralSecurityException {
        AesCmacChecker checker = new AesCmacChecker();
        if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
            throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.");
        }
        try {
            Mac.getInstance("AESCMAC", provider);
        } catch (NoSuchAlgorithmException e) {
            throw new GeneralSecurityException("AES-CMAC not available.", e);
        }
        key.parameters.validate();
        byte[] keyBytes = ((Bytes) key.key.value).toByteArray();
        new SecretKeySpec(keyBytes, "AES");
        return checker;
    }
}
