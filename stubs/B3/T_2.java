// Stand-in for the list Guava's ImmutableList.Builder builds (B3.T_2): what B3.z.f() returns.
package B3;

import java.util.Collection;

public final class T_2 extends C_2 {
    T_2(Collection<?> items) {
        super(items);
    }
}
