package registry;

import com.google.crypto.tink.util.Bytes;

import java.nio.charset.StandardCharsets;

/**
 * Type URLs as the bytes serializations are registered under.
 */
public final class ProtoKeyTypes {

    private ProtoKeyTypes() {
    }

    // A type URL is printable ASCII; anything else is a programming error.
    public static Bytes typeUrlOf(String typeUrl) {
        for (int i = 0; i < typeUrl.length(); i++) {
            char c = typeUrl.charAt(i);
            if (c < '!' || c > '~') {
                throw new IllegalArgumentException("Not a printable ASCII character: " + c);
            }
        }
        return Bytes.copyFrom(typeUrl.getBytes(StandardCharsets.US_ASCII));
    }
}
