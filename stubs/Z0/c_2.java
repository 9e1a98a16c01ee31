// Stand-in for an obfuscated library class (Z0.c_2) merged into the app's code: only DispatchTask kind 16
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package Z0;

public class c_2 {
    public Waiter m;
    public f_2 l;

    public abstract static class Waiter {
        public abstract void e();
    }
}
