package factory;

/**
 * A kind class: the int given picks which function it is. Kinds 17 to 24 are the AES-CMAC and
 * HMAC serializer and parser functions the proto serializations register.
 */
public final class IndexedFactory {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }
}
