/*
 * Wraps a KeysetManager taken from a builder and returns its current keyset handle under lock. The
 * constructor rejects a missing keyset name with IllegalArgumentException before it reads the
 * application context, then keeps the builder's manager.
 */
package crypto.keyset;

import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.KeysetManager;

import android.content.Context;
import android.preference.PreferenceManager;

import java.security.GeneralSecurityException;

public final class KeysetHandleProvider {
    public final KeysetManager store;
    public static final Object lock = new Object();

    public KeysetHandleProvider(Builder builder) {
        KeysetManager store;

        // The builder's fields are cast as they are read, so a field of the wrong type fails here
        // with ClassCastException.
        Context context = (Context) builder.context;
        String keysetName = (String) builder.keysetName;
        String prefName = (String) builder.prefName;

        if (keysetName == null) {
            throw new IllegalArgumentException("keysetName cannot be null");
        } else {
            Context appContext = context.getApplicationContext();
            if (prefName != null) {
                appContext.getSharedPreferences(prefName, 0).edit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            }

            store = (KeysetManager) builder.store;
        }

        this.store = store;
    }

    /**
     * The provider's lock is taken first and then the store's lock, so callers of any provider
     * that shares this store are serialized on the store.
     */
    public final synchronized KeysetHandle getKeysetHandle() throws GeneralSecurityException {
        synchronized (this.store) {
            return this.store.getKeysetHandle();
        }
    }
}
