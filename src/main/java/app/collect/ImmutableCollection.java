package app.collect;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    @Override
    public final Object[] toArray() {
        return this.toArray(EMPTY_ARRAY);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        // Throws NullPointerException on a null array before any work.
        array.getClass();
        int size = this.size();
        if(array.length < size) {
            // When an array-backed subclass exposes its range, one range copy yields the result in
            // the caller's array type.
            Object[] internal = this.internalArray();
            if(internal != null) {
                return Arrays.copyOfRange(internal, this.startIndex(), this.endIndex(), array.getClass());
            }

            if(array.length != 0) {
                // Shrinking to length zero keeps the component type without carrying old contents
                // into the resized copy.
                array = Arrays.copyOf(array, 0);
            }

            array = Arrays.copyOf(array, size);
        } else if(array.length > size) {
            // Per the Collection contract, the slot after the last element is nulled when the
            // caller's array is larger.
            array[size] = null;
        }

        this.copyInto(0, array);
        return array;
    }

    /**
     * Subclasses with a backing array override this along with startIndex and endIndex. Null means
     * there is no such array.
     */
    public Object[] internalArray() {
        return null;
    }

    public int startIndex() {
        throw new UnsupportedOperationException();
    }

    public int endIndex() {
        throw new UnsupportedOperationException();
    }

    @Override
    public abstract boolean contains(Object element);

    public abstract ImmutableList asImmutableList();

    public abstract int copyInto(int offset, Object[] destination);

    public abstract boolean isPartialView();

    @Override
    public Iterator iterator() {
        return this.unmodifiableIterator();
    }

    public abstract UnmodifiableIterator unmodifiableIterator();

    // IMMUTABLE | NONNULL | ORDERED
    @Override
    public final Spliterator spliterator() {
        return Spliterators.spliterator(this, 1296);
    }

    @Override
    public final boolean add(Object element) {
        // Every mutator in this class throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
