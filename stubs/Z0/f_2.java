// Stand-in for an obfuscated library class (Z0.f_2) merged into the app's code: only DispatchTask kind 16
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package Z0;

public abstract class f_2 {
    public Object a;

    public abstract void b();
}
