package B3;

import java.util.ArrayList;
import java.util.List;

/** Collects values in order (a list builder). */
public class z {
    public final List<Object> items = new ArrayList<>();

    public z b(Object value) {
        items.add(value);
        return this;
    }
}
