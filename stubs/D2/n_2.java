// Stand-in for an obfuscated library class (D2.n_2) merged into the app's code: only DispatchTask kinds 11 and 12
// use it, and nothing in the app starts that path, so it holds just the members named there.
package D2;

public class n_2 {
    public Object l;
    public Object m;
    public Object n;
}
