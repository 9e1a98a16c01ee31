// Stand-in for an obfuscated library class (v2.r_2) merged into the app's code: only DispatchTask kind 25
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package v2;

public class r_2 {
    public Settable A;

    public static class Settable {
        public Object k;
    }
}
