// Stand-in for an obfuscated library class (X4.q_2) merged into the app's code: only DispatchTask kind 15
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package X4;

public abstract class q_2 {
    public abstract void a(g_2 task);
}
