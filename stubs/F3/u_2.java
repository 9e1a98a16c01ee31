// Stand-in for an obfuscated library class (F3.u_2) merged into the app's code: only DispatchTask kind 27
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package F3;

public interface u_2 {
}
