// Stand-in for an obfuscated library class (w2.d_2) merged into the app's code: only DispatchTask kind 28
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package w2;

public class d_2 {
    public Launcher b;

    public abstract static class Launcher {
        public abstract void v(v2.k_2 token, int reason);
    }
}
