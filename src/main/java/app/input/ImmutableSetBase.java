package app.input;

import app.collect.ImmutableCollection;
import app.collect.ImmutableList;
import app.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.Set;

/**
 * An immutable set; subclasses answer contains, size, iterator and copyIntoArray, and may cache a
 * list view of their elements in asList.
 */
public abstract class ImmutableSetBase extends ImmutableCollection implements Set {
    public transient ImmutableList asList;

    // Copies the elements into out from slot 0 and returns the index after the last one.
    public abstract int copyIntoArray(Object[] out);

    @Override
    public ImmutableList asImmutableList() {
        if (asList == null) {
            asList = ImmutableList.copyOf(this);
        }
        return asList;
    }

    @Override
    public int copyInto(int offset, Object[] destination) {
        for (Object element : this) {
            destination[offset++] = element;
        }
        return offset;
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public UnmodifiableIterator unmodifiableIterator() {
        final Iterator elements = iterator();
        return new UnmodifiableIterator() {
            @Override
            public boolean hasNext() {
                return elements.hasNext();
            }

            @Override
            public Object next() {
                return elements.next();
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        return other == this
                || (other instanceof Set && ((Set) other).size() == size() && containsAll((Set) other));
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Object element : this) {
            hash += element == null ? 0 : element.hashCode();
        }
        return hash;
    }
}
