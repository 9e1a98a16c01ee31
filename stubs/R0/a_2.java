// Stand-in for an obfuscated library class (R0.a_2) merged into the app's code: only DispatchTask kind 23
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package R0;

public class a_2 {
}
