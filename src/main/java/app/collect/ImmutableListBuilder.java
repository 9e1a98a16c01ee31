package app.collect;

public final class ImmutableListBuilder extends CollectionBuilder {
    public ImmutableListBuilder(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public final CollectionBuilder add(Object element) {
        this.appendElement(element);
        return this;
    }

    public final ImmutableList build() {
        // Marks the array as handed out, so a later add copies before writing.
        this.needsCopy = true;
        return ImmutableList.construct(this.size, this.elements);
    }
}
