// Stand-in for Guava's ImmutableList.Builder under its obfuscated name (B3.z), on the project's
// builder base (app.collect.CollectionBuilder): b(element) is add and f() is build.
package B3;

import app.collect.CollectionBuilder;

public final class z extends CollectionBuilder {
    public z() {
        super(4);
    }

    @Override
    public CollectionBuilder add(Object element) {
        this.appendElement(element);
        return this;
    }

    public z b(Object element) {
        add(element);
        return this;
    }

    public T_2 f() {
        // Marks the array as handed out, so a later add copies before writing.
        this.needsCopy = true;
        return new T_2(this.elements, this.size);
    }
}
