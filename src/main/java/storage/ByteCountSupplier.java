package storage;

/**
 * Reports a byte count on demand (a Number); FileCopier asks it for the free space left before and
 * during a copy.
 */
public interface ByteCountSupplier {
    Object get();
}
