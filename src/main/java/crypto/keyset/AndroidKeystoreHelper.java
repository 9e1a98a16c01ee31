/*
 * Creates and opens AES-GCM keys in the Android Keystore, addressed by Tink's KMS key URIs. Both
 * methods strip the Android Keystore prefix from the URI to get the key alias, and both run under
 * one shared static lock, so key creation and key opening never interleave.
 */
package crypto.keyset;

import com.google.crypto.tink.subtle.Random;

import com.google.crypto.tink.subtle.Validators;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Arrays;

import com.google.crypto.tink.integration.android.AndroidKeystoreAesGcm;
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient;

public final class AndroidKeystoreHelper {
    public static final Object lock = new Object();

    public AndroidKeystoreHelper() {
    }

    /**
     * Returns true only when it generated a new key; an alias that already exists returns false
     * and leaves that key unchanged.
     */
    public static boolean createKeyIfMissing(String keyUri) throws GeneralSecurityException {
        synchronized(lock){
            String keyAlias = Validators.validateKmsKeyUriAndRemovePrefix(AndroidKeystoreKmsClient.PREFIX, keyUri);
            KeyStore store;
            try {
                store = KeyStore.getInstance("AndroidKeyStore");
                // Loading with null parameters initializes the Android Keystore provider, and an
                // IOException from the load is wrapped so callers handle only
                // GeneralSecurityException.
                store.load(null);
            } catch (IOException e) {
                throw new GeneralSecurityException(e);
            }

            if (store.containsAlias(keyAlias)) {
                return false;
            }

            AndroidKeystoreKmsClient.generateNewAeadKey(keyAlias);
        }
        return true;
    }

    /**
     * Builds an AEAD for the alias and checks it with a round trip before returning it.
     */
    public final AndroidKeystoreAesGcm getAead(String keyUri) throws GeneralSecurityException {
        try {
            synchronized (lock){
                String keyAlias = Validators.validateKmsKeyUriAndRemovePrefix(AndroidKeystoreKmsClient.PREFIX, keyUri);
                AndroidKeystoreAesGcm androidAead = new AndroidKeystoreAesGcm(keyAlias);
                // A random 10-byte message is encrypted and decrypted with empty associated data.
                // Any mismatch throws KeyStoreException instead of returning an AEAD that does not
                // work.
                byte[] message = Random.randBytes(10);
                byte[] emptyByte = new byte[0];
                if (!Arrays.equals(message, androidAead.decrypt(androidAead.encrypt(message, emptyByte), emptyByte))) {
                    throw new KeyStoreException("cannot use Android Keystore: encryption/decryption of non-empty message and empty aad returns an incorrect result");
                } else {
                    return androidAead;
                }
            }
        } catch (IOException e) {
            // An IOException from the AEAD setup or the round trip is wrapped, so the method
            // throws only GeneralSecurityException.
            throw new GeneralSecurityException(e);
        }
    }
}
