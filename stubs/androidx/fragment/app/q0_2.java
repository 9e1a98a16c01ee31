// Stand-in for fragment's FragmentTransition under its obfuscated name (androidx.fragment.app.q0_2),
// reduced to its platform implementation a.
package androidx.fragment.app;

public final class q0_2 {
    public static final v0_2 a = new v0_2();

    private q0_2() {}
}
