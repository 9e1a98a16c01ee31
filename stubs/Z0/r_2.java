// Stand-in for an obfuscated library class (Z0.r_2) merged into the app's code: only DispatchTask kind 17
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package Z0;

import java.util.concurrent.atomic.AtomicReference;

public abstract class r_2 {
    public AtomicReference N;
    public Object H;

    public abstract Object T(D2.e_2 request, Object state, int flags);
}
