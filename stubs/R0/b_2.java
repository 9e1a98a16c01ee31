// Stand-in for an obfuscated library class (R0.b_2) merged into the app's code: only DispatchTask kind 9
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package R0;

public class b_2 {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }
}
