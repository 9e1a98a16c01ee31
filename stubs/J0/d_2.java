// Stand-in for an obfuscated library class (J0.d_2) merged into the app's code: only DispatchTask kind 12
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package J0;

public class d_2 {
}
