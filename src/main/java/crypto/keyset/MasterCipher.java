package crypto.keyset;

import com.google.crypto.tink.Aead;

/**
 * The AEAD that seals a stored keyset (in the app, a key of the Android Keystore).
 */
public interface MasterCipher extends Aead {
}
