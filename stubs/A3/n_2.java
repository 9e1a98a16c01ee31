// Stand-in for an obfuscated library class (A3.n_2) merged into the app's code: only DispatchTask kind 12
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package A3;

public class n_2 {
    public Object l;
}
