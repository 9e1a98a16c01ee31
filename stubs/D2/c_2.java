// Stand-in for an obfuscated library class (D2.c_2) merged into the app's code: only DispatchTask kinds 10 and 21
// use it, and nothing in the app starts that path, so it holds just the members named there.
package D2;

public class c_2 {
    public static void h(Object target, Object value) {
        throw new UnsupportedOperationException("library code not in this tree");
    }
}
