package proto;

import com.google.crypto.tink.proto.AesEaxKey;

/**
 * The AES-EAX key proto.
 */
public final class EaxKeyMessage {

    private EaxKeyMessage() {
    }

    // The empty key message; getting it loads the proto class.
    public static AesEaxKey defaultInstance() {
        return AesEaxKey.getDefaultInstance();
    }
}
