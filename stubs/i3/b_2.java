// Stand-in for an obfuscated library class (i3.b_2) merged into the app's code: only DispatchTask kind 27
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package i3;

public class b_2 {
    /** The set of pending futures. */
    public Object l_3;
}
