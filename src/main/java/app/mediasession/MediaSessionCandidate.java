/*
 * Value pairing a media session's id with an optional package name, compared field by field.
 */
package app.mediasession;

import kotlin.jvm.internal.Intrinsics;

public final class MediaSessionCandidate {
    public final String id;
    public final String packageName;

    /**
     * Only id is checked non-null; packageName may be null.
     */
    public MediaSessionCandidate(String id, String packageName) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.packageName = packageName;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaSessionCandidate)) {
            return false;
        }
        MediaSessionCandidate mediaSessionCandidate = (MediaSessionCandidate) obj;
        return Intrinsics.areEqual(this.id, mediaSessionCandidate.id) && Intrinsics.areEqual(this.packageName, mediaSessionCandidate.packageName);
    }

    public final int hashCode() {
        // A null packageName adds 0, so for id "a" and no package the hash is 97 * 31 = 3007.
        return (this.packageName == null ? 0 : this.packageName.hashCode()) + (this.id.hashCode() * 31);
    }

    public final String toString() {
        return "MediaSessionCandidate(id=" + this.id + ", packageName=" + this.packageName + ")";
    }
}
