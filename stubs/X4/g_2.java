// Stand-in for an obfuscated library class (X4.g_2) merged into the app's code: only DispatchTask kind 15
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package X4;

public class g_2 {
    public Runnable c;
}
