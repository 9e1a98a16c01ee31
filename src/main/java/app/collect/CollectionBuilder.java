package app.collect;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class CollectionBuilder {
    public Object[] elements;
    public int size;
    public boolean needsCopy;

    public CollectionBuilder(int initialCapacity) {
        Preconditions.checkNonnegative(initialCapacity, "initialCapacity");
        this.elements = new Object[initialCapacity];
        this.size = 0;
    }


    // Grows by about half, or to the next power of two when that is not enough.
    public static int expandedCapacity(int oldCapacity, int minCapacity) {
        // A negative minimum means size + extra overflowed int.
        if(minCapacity < 0) {
            throw new IllegalArgumentException("cannot store more than MAX_VALUE elements");
        } else if(minCapacity <= oldCapacity) {
            return oldCapacity;
        } else {
            // Example: capacity 10 needing 11 grows to 10 + 5 + 1 = 16, while needing 40 rounds up
            // to 64.
            int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
            if(newCapacity < minCapacity) {
                newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
            }

            // Shifting past bit 30 turns negative, so the result is capped at MAX_VALUE.
            if(newCapacity < 0) {
                newCapacity = Integer.MAX_VALUE;
            }

            return newCapacity;
        }
    }


    public abstract CollectionBuilder add(Object element);

    public final void appendElement(Object element) {
        // Throws NullPointerException for a null element before anything is stored.
        element.getClass();
        this.ensureCapacity(1);
        this.elements[this.size++] = element;
    }

    public final void addAll(Iterable iterable) {
        if(iterable instanceof Collection) {
            Collection collection = (Collection)iterable;
            this.ensureCapacity(collection.size());
            if(collection instanceof ImmutableCollection) {
                ImmutableCollection immutable = (ImmutableCollection)collection;
                // Capacity was reserved above, and copyInto returns the new size.
                this.size = immutable.copyInto(this.size, this.elements);
                return;
            }
        }

        Iterator iterator = iterable.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            this.add(element);
        }

    }

    public final void ensureCapacity(int extra) {
        Object[] current = this.elements;
        int newCapacity = expandedCapacity(current.length, this.size + extra);
        // needsCopy forces a fresh array even without growth, so writes never land in the array
        // given to build.
        if(newCapacity > current.length || this.needsCopy) {
            this.elements = Arrays.copyOf(this.elements, newCapacity);
            this.needsCopy = false;
        }

    }
}
