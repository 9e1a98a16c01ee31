// Stand-in for an obfuscated library class (U0.t_2) merged into the app's code: only DispatchTask kind 13
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package U0;

public class t_2 {
    public Object l;
}
