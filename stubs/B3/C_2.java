// Stand-in for Guava's ImmutableList under its obfuscated name (B3.C_2), as media3's analytics
// code uses it: l(list) is copyOf, an unmodifiable copy.
package B3;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class C_2 extends AbstractList<Object> {
    private final List<Object> items;

    C_2(Collection<?> items) {
        this.items = new ArrayList<>(items);
    }

    public static C_2 l(Collection<?> items) {
        return new C_2(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
