// Stand-in for an obfuscated library class (F3.t_2) merged into the app's code: only DispatchTask kind 25 and TaskRunnable kind 21
// use it, and nothing in the app starts that path, so it holds just the members named there.
package F3;

import java.util.concurrent.Future;

public interface t_2<V> extends Future<V> {
}
