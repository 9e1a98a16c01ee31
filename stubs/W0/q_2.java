// Stand-in for an obfuscated library class (W0.q_2) merged into the app's code: only DispatchTask kind 13
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package W0;

public class q_2 {
    public U0.t_2 m;
}
