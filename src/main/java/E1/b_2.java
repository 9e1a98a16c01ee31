package E1;

/**
 * The per-session slot PlaybackSession creates as {@code new b_2(0)}. Nothing in the tree reads it
 * back, so it holds only the kind it was made with.
 */
public final class b_2 {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }
}
