package u3;

/**
 * Index check of the fixed-size immutable lists.
 */
public final class IndexChecks {

    private IndexChecks() {
    }

    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " out of range for size " + size);
        }
    }
}
