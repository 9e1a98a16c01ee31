/*
 * Parameters for AES-CMAC keys, consisting only of a key size in bytes. create accepts 16 or 32;
 * the constructor takes any value, which validate can then check by running create again. There is
 * no ID requirement, and equality, hashing and printing depend only on keySize.
 */
package crypto.aescmac;

import crypto.keys.KeyParameters;

import app.logging.LogFormatter;

import java.security.InvalidAlgorithmParameterException;
import java.util.Objects;

public final class AesCmacParameters extends KeyParameters {
  public final int keySize;

  public AesCmacParameters(int keySize) {
    this.keySize = keySize;
  }

  public static AesCmacParameters create(int keySizeBytes) throws InvalidAlgorithmParameterException {
    if (keySizeBytes != 16 && keySizeBytes != 32) {
      // The message states the size in bits. Example: 24 bytes fails, and the message reports 192.
      throw new InvalidAlgorithmParameterException(
          String.format(
              "Invalid key size %d; only 128-bit and 256-bit are supported", keySizeBytes * 8));
    }
    return new AesCmacParameters(keySizeBytes);
  }

  @Override
  public final boolean hasIdRequirement() {
    return false;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof AesCmacParameters)) {
      return false;
    }
    AesCmacParameters that = (AesCmacParameters) o;
    return that.keySize == this.keySize;
  }

  @Override
  public final int hashCode() {
    // Mixing the class into the hash keeps it distinct from a bare Objects.hash(keySize).
    return Objects.hash(AesCmacParameters.class, keySize);
  }

  @Override
  public final String toString() {
    return LogFormatter.appendIntAndClose(new StringBuilder("AesCmac PRF Parameters ("), keySize, "-byte key)");
  }

  // Rejects a size that create would not have accepted.
  public final void validate() throws InvalidAlgorithmParameterException {
    create(keySize);
  }
}
