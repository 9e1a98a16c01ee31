// Stand-in for an obfuscated library class (D2.e_2) merged into the app's code: only DispatchTask kinds 17 and 20
// use it, and nothing in the app starts that path, so it holds just the members named there.
package D2;

public class e_2 {
    public Object m;
}
