package app.collect;

/**
 * Argument checks of the collection builders.
 */
public final class Preconditions {

    private Preconditions() {
    }

    // A negative value throws, naming the argument.
    public static int checkNonnegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
