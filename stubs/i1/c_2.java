// Stand-in for an obfuscated library class (i1.c_2) merged into the app's code: only DispatchTask kind 20
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package i1;

public class c_2 {
    public Listener h;

    public abstract static class Listener {
        public abstract void b(J0.e0_2 videoSize);
    }
}
