package app.keyset;

/**
 * A kind class: the int given picks its behaviour. KeyTypeRegistry keeps kind 1 as its default
 * registration.
 */
public final class KeyHandler {
    public final int kind;

    public KeyHandler(int kind) {
        this.kind = kind;
    }
}
