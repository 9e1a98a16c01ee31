package crypto;

import com.google.crypto.tink.Aead;

/**
 * The AEAD primitive the key registries make from a key: Tink's Aead.
 */
public interface AeadPrimitive extends Aead {
}
