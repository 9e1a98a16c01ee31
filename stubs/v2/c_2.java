// Stand-in for an obfuscated library class (v2.c_2) merged into the app's code: only DispatchTask kind 24
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package v2;

public interface c_2 {
    void e(D2.j_2 id, boolean reschedule);
}
