// Stand-in for Guava's ListenableFuture under its obfuscated name (F3.t_2), as a plain Future.
package F3;

import java.util.concurrent.Future;

public interface t_2<V> extends Future<V> {}
