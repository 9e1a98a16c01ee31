package A3;

/** An event delivered to one listener. */
public interface p_2 {
    void a(Object listener);
}
