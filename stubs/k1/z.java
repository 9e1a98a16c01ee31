// Stand-in for an obfuscated library class (k1.z) merged into the app's code: only DispatchTask kind 19
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package k1;

public interface z {
    long h();
}
