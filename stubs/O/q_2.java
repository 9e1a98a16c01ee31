// Stand-in for emoji2's FontRequestEmojiCompatConfig under its obfuscated name (O.q_2), reduced to
// the metadata loader a that TaskRunnable kind 0 reads.
package O;

public final class q_2 {
    public final p_2 a;

    public q_2(p_2 loader) {
        this.a = loader;
    }
}
