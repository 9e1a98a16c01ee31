package app.input;

import com.google.crypto.tink.subtle.Hex;

/**
 * Turns stored keyset bytes into the hex text kept in SharedPreferences.
 */
public final class BytesEncoder {

    private BytesEncoder() {
    }

    public static String encode(byte[] bytes) {
        return Hex.encode(bytes);
    }
}
