package N0;

/** Supplies a value. */
public interface x_2 {
    Object get();
}
