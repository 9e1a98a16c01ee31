package app.relay;

import java.util.List;

/**
 * A list handed on as one object; SequenceIterable pairs its items with their indexes.
 */
public final class ListHolder {

    public final List items;

    public ListHolder(List items) {
        this.items = items;
    }
}
