/*
 * Pairs an overlay view with the RestrictionOverlayTarget it covers and a mutable flag that is
 * false for new entries.
 */
package app.monitor;

public final class OverlayEntry {
    public final Object view;
    public final RestrictionOverlayTarget target;

    public boolean registered;

    public OverlayEntry(Object view, RestrictionOverlayTarget ident) {
        this.view = view;
        this.target = ident;
        this.registered = false;
    }

    /** The restriction service's name for {@link #registered}: the view was added to the window. */
    public boolean getAttached() {
        return registered;
    }

    public void setAttached(boolean attached) {
        registered = attached;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OverlayEntry)) {
            return false;
        }
        OverlayEntry entry = (OverlayEntry) o;
        // Equality needs a non-null view and target; a null view throws NullPointerException here.
        // It also compares registered, so flipping the flag changes both equals and hashCode. An
        // entry held in a hash-based collection keeps its slot only while the flag is unchanged.
        return view.equals(entry.view)
            && target.equals(entry.target)
            && registered == entry.registered;
    }

    @Override
    public final int hashCode() {
        return ((view.hashCode() * 31 + target.hashCode()) * 31
            + Boolean.hashCode(registered));
    }

    @Override
    public final String toString() {
        Object view = this.view;
        RestrictionOverlayTarget target = this.target;
        boolean registered = this.registered;
        return "Entry(view=" + view
            + ", target=" + target
            + ", registered=" + registered
            + ")";
    }
}
