/*
 * Computes truncated AES-CMAC tags with a JCA provider. create refuses FIPS-only mode, probes that
 * the provider offers AESCMAC, validates the key's parameters and keeps the raw key bytes as an
 * AES key spec. compute then builds a fresh Mac for every call.
 */
package crypto.tink;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.crypto.tink.util.Bytes;

import crypto.aescmac.AesCmacKey;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public final class AesCmacChecker implements crypto.aescmac.CmacPrf {
    private SecretKeySpec keySpec;
    private Provider provider;

    public static AesCmacChecker create(AesCmacKey key, Provider provider)
        throws GeneralSecurityException {
        AesCmacChecker checker = new AesCmacChecker();
        if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
            throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.");
        }
        try {
            // Probing here makes a missing algorithm fail at creation rather than on the first
            // compute.
            Mac.getInstance("AESCMAC", provider);
        } catch (NoSuchAlgorithmException e) {
            throw new GeneralSecurityException("AES-CMAC not available.", e);
        }
        key.parameters.validate();
        byte[] keyBytes = ((crypto.bytes.KeyBytes) key.key.value).bytes;
        checker.keySpec = new SecretKeySpec(keyBytes, "AES");
        checker.provider = provider;
        return checker;
    }

    /**
     * The AES-CMAC (RFC 4493) tag of input, cut to outputLength bytes; at most the 16 bytes of a
     * full tag can be asked for.
     */
    @Override
    public byte[] compute(int outputLength, byte[] input) throws GeneralSecurityException {
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength must not be larger than 16");
        }
        // Creating a new Mac on each call means no Mac state is shared between concurrent callers.
        Mac mac = Mac.getInstance("AESCMAC", provider);
        mac.init(keySpec);
        // copyOf keeps the first outputLength bytes, and a negative length throws
        // NegativeArraySizeException.
        return Arrays.copyOf(mac.doFinal(input), outputLength);
    }
}
