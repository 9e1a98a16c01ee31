// Stand-in for an obfuscated library class (M0.h) merged into the app's code: only DispatchTask kind 18
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package M0;

public interface h {
    void accept(Object value);
}
