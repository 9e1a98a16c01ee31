// Stand-in for an obfuscated library class (F2.a_2) merged into the app's code: only DispatchTask kind 25
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package F2;

public class a_2 {
}
