package y3;

/** Told the result of a task that succeeded. */
public interface c_2 {
    void c(Object result);
}
