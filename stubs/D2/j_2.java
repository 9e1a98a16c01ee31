// Stand-in for an obfuscated library class (D2.j_2) merged into the app's code: only DispatchTask kind 24
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package D2;

public class j_2 {
}
