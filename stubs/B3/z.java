// Stand-in for Guava's ImmutableList.Builder under its obfuscated name (B3.z): the items added so
// far, and f() as build().
package B3;

import java.util.ArrayList;

public final class z {
    public final ArrayList<Object> items = new ArrayList<>();

    public T_2 f() {
        return new T_2(items);
    }
}
