package app.collect;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * A list that cannot change. Subclasses give get and size; the mutators of ImmutableCollection
 * and of List throw UnsupportedOperationException. Elements are never null.
 */
public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * The first size elements of elements, without a copy: the builder hands its array over and
     * copies before it writes again.
     */
    public static ImmutableList construct(int size, Object[] elements) {
        for (int i = 0; i < size; i++) {
            if (elements[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return new ArrayBacked(elements, size);
    }

    public static ImmutableList copyOf(Collection collection) {
        if (collection instanceof ImmutableCollection) {
            return ((ImmutableCollection) collection).asImmutableList();
        }
        Object[] elements = collection.toArray();
        return construct(elements.length, elements);
    }

    @Override
    public abstract Object get(int index);

    @Override
    public boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    @Override
    public ImmutableList asImmutableList() {
        return this;
    }

    @Override
    public int copyInto(int offset, Object[] destination) {
        int size = size();
        for (int i = 0; i < size; i++) {
            destination[offset + i] = get(i);
        }
        return offset + size;
    }

    // The sets built on a list copy through it from slot 0.
    public int copyIntoArray(Object[] destination) {
        return copyInto(0, destination);
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public UnmodifiableIterator unmodifiableIterator() {
        return new UnmodifiableIterator() {
            int next;

            @Override
            public boolean hasNext() {
                return this.next < size();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(this.next++);
            }
        };
    }

    // AbstractList gives the read-only List methods over get and size; its set/add/remove throw.
    private List view() {
        return new AbstractList() {
            @Override
            public Object get(int index) {
                return ImmutableList.this.get(index);
            }

            @Override
            public int size() {
                return ImmutableList.this.size();
            }
        };
    }

    @Override
    public int indexOf(Object element) {
        return view().indexOf(element);
    }

    @Override
    public int lastIndexOf(Object element) {
        return view().lastIndexOf(element);
    }

    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator(int index) {
        return view().listIterator(index);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return view().subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || view().equals(other);
    }

    @Override
    public int hashCode() {
        return view().hashCode();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    // Backs construct: the first size slots of a shared array.
    private static final class ArrayBacked extends ImmutableList {
        private final Object[] elements;
        private final int size;

        ArrayBacked(Object[] elements, int size) {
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
}
