// Stand-in for Guava's ImmutableList under its obfuscated name (B3.C_2), joined to the project's
// copy of it (app.collect.ImmutableList): l(collection) is copyOf.
package B3;

import app.collect.ImmutableList;

import java.util.Collection;

public abstract class C_2 extends ImmutableList {
    public static C_2 l(Collection<?> collection) {
        if (collection instanceof C_2) return (C_2) collection;
        final Object[] elements = collection.toArray();
        return elements.length == 0 ? T_2.o : new T_2(elements, elements.length);
    }
}
