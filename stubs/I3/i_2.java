// Stand-in for an obfuscated library class (I3.i_2) merged into the app's code: only DispatchTask kinds 9 and 23 (through R0.d_2.n)
// use it, and nothing in the app starts that path, so it holds just the members named there.
package I3;

public class i_2 {
    public c1.E_2 o;
}
