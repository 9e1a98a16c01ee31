// Stand-in for an obfuscated library class (v2.k_2) merged into the app's code: only DispatchTask kind 28
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package v2;

public class k_2 {
}
