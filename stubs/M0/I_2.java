// Stand-in for an obfuscated library class (M0.I_2) merged into the app's code: only DispatchTask kinds 9, 10 and 21-23
// use it, and nothing in the app starts that path, so it holds just the members named there.
package M0;

public class I_2 {
    public static String a;
}
