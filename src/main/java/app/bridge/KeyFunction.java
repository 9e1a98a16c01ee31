package app.bridge;

/**
 * A kind class: the int given picks which function it is. Kind 15 makes the AEAD of an AES-EAX
 * key (KeyTypeRegistry).
 */
public final class KeyFunction {
    public final int kind;

    public KeyFunction(int kind) {
        this.kind = kind;
    }
}
