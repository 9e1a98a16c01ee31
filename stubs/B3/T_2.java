// Stand-in for Guava's RegularImmutableList under its obfuscated name (B3.T_2): the first size
// slots of an array, with o the empty list. It is app.collect.ImmutableList.construct's list under
// this type, so it refuses null elements the same way.
package B3;

import app.collect.ImmutableList;

public final class T_2 extends C_2 {
    public static final T_2 o = new T_2(new Object[0], 0);

    private final ImmutableList elements;

    T_2(Object[] elements, int size) {
        this.elements = ImmutableList.construct(size, elements);
    }

    @Override
    public Object get(int index) {
        return this.elements.get(index);
    }

    @Override
    public int size() {
        return this.elements.size();
    }
}
