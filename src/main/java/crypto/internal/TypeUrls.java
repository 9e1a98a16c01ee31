package crypto.internal;

import crypto.util.TypeId;

/**
 * Turns type URLs into lookup keys.
 */
public final class TypeUrls {

    private TypeUrls() {
    }

    // A type URL is printable ASCII; anything else is a programming error.
    public static TypeId toTypeId(String typeUrl) {
        for (int i = 0; i < typeUrl.length(); i++) {
            char c = typeUrl.charAt(i);
            if (c < '!' || c > '~') {
                throw new IllegalArgumentException("Not a printable ASCII character: " + c);
            }
        }
        return new TypeId(typeUrl);
    }
}
