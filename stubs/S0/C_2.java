// Stand-in for an obfuscated library class (S0.C_2) merged into the app's code: only DispatchTask kind 12
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package S0;

public class C_2 {
    public d_2 i;
}
