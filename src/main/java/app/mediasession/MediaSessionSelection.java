/*
 * Value pairing an index with a rebound flag, compared field by field.
 */
package app.mediasession;

public final class MediaSessionSelection {

    public final int index;

    public final boolean rebound;

    public MediaSessionSelection(int index, boolean rebound) {
        this.index = index;
        this.rebound = rebound;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MediaSessionSelection) {
            MediaSessionSelection mediaSessionSelection = (MediaSessionSelection) obj;
            if (this.index == mediaSessionSelection.index && this.rebound == mediaSessionSelection.rebound) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so index 2 with rebound true
        // hashes to 2 * 31 + 1231 = 1293.
        return Boolean.hashCode(this.rebound) + (Integer.hashCode(this.index) * 31);
    }

    public final String toString() {
        return "MediaSessionSelection(index=" + this.index + ", rebound=" + this.rebound + ")";
    }
}
