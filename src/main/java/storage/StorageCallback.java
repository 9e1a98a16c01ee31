package storage;

import java.io.File;

/**
 * A byte count picked by kind. Kind 1: the usable space, in bytes, on the volume holding the
 * directory.
 */
public final class StorageCallback implements ByteCountSupplier {
    public final int kind;
    public final Object target;

    public StorageCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 1:
                return ((File) this.target).getUsableSpace();
            default:
                throw new IllegalStateException("StorageCallback kind " + this.kind);
        }
    }
}
