// Stand-in for Guava's RegularImmutableList under its obfuscated name (B3.T_2): the first size
// slots of an array, with o the empty list. Like app.collect.ImmutableList.construct, it refuses
// null elements.
package B3;

public final class T_2 extends C_2 {
    public static final T_2 o = new T_2(new Object[0], 0);

    private final Object[] elements;
    private final int size;

    T_2(Object[] elements, int size) {
        for (int i = 0; i < size; i++) {
            if (elements[i] == null) throw new NullPointerException("at index " + i);
        }
        this.elements = elements;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        u3.IndexChecks.checkIndex(index, this.size);
        return this.elements[index];
    }

    @Override
    public int size() {
        return this.size;
    }
}
