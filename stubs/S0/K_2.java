// Stand-in for an obfuscated library class (S0.K_2) of which ErrorThrottle reads only the static
// counter c0: the number of holders that keep errors from being rethrown yet. Nothing in this
// tree raises it, so it stays at zero and ErrorThrottle arms its 200 ms deadline on the first error.
package S0;

import java.util.concurrent.atomic.AtomicInteger;

public final class K_2 {
    public static final AtomicInteger c0 = new AtomicInteger();

    private K_2() {}
}
