/*
 * An AES-CMAC key that pairs its parameters with key material. create checks that the material's
 * byte count matches the parameters' keySize; the public constructor does not. The key carries no
 * ID requirement, so getIdRequirementOrNull always returns null.
 */
package crypto.aescmac;

import crypto.keys.KeyParameters;

import crypto.material.KeyMaterial;

import crypto.bytes.KeyBytes;

import app.input.KeyInfo;

import java.security.GeneralSecurityException;

public final class AesCmacKey extends com.google.crypto.tink.Key {
  public final AesCmacParameters parameters;
  public final KeyMaterial key;

  public AesCmacKey(AesCmacParameters parameters, KeyMaterial key) {
    this.parameters = parameters;
    this.key = key;
  }

  public static AesCmacKey create(AesCmacParameters parameters, KeyMaterial key) throws GeneralSecurityException {
    // Example: parameters with keySize 32 and 16 key bytes throw "Key size mismatch".
    if (parameters.keySize != ((KeyBytes) key.value).bytes.length) {
      throw new GeneralSecurityException("Key size mismatch");
    }
    return new AesCmacKey(parameters, key);
  }

  @Override
  public final Integer getIdRequirementOrNull() {
    return null;
  }

  @Override
  public final KeyParameters getParameters() {
    return parameters;
  }

  // Same parameters and same key bytes, compared in constant time.
  @Override
  public final boolean equalsKey(com.google.crypto.tink.Key other) {
    if (!(other instanceof AesCmacKey)) {
      return false;
    }
    AesCmacKey that = (AesCmacKey) other;
    // MessageDigest.isEqual also returns false when the lengths differ, so keys of different sizes
    // never compare equal.
    return parameters.equals(that.parameters)
        && java.security.MessageDigest.isEqual(
            ((KeyBytes) key.value).bytes, ((KeyBytes) that.key.value).bytes);
  }
}
