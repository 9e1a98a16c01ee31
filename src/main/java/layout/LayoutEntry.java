package layout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A layout candidate that RecordComparator orders: entries with a RecyclerView first, then pinned
 * ones, then higher primary and lower secondary.
 */
public final class LayoutEntry {
    public final RecyclerView recyclerView;
    public final boolean pinned;
    public final int primary;
    public final int secondary;

    public LayoutEntry(RecyclerView recyclerView, boolean pinned, int primary, int secondary) {
        this.recyclerView = recyclerView;
        this.pinned = pinned;
        this.secondary = secondary;
        this.primary = primary;
    }
}
