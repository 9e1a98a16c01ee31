// Stand-in for an obfuscated library class (S0.p_2) merged into the app's code: only DispatchTask kinds 9, 10 and 21-23
// use it, and nothing in the app starts that path, so it holds just the members named there.
package S0;

public class p_2 {
    public Q0.y_2 b;
}
