/*
 * Immutable value holding the package of an app that can open a song, a URI that opens the song in
 * that app, and the web link it came from; ShareLinkParser.parse builds these. Equality, hashing
 * and toString cover all three fields.
 */
package app.mediasession;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.D0_2;

import app.logging.LogFormatter;

public final class LinkTarget {
    public final String packageName;
    public final String songUri;
    public final String webUri;

    /**
     * songUri and webUri are checked non-null here, but packageName is not, so it may be null.
     */
    public LinkTarget(String packageName, String songUri, String webUri) {
        Intrinsics.checkNotNullParameter(songUri, "songUri");
        Intrinsics.checkNotNullParameter(webUri, "webUri");
        this.packageName = packageName;
        this.songUri = songUri;
        this.webUri = webUri;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkTarget)) {
            return false;
        }
        LinkTarget linkTarget = (LinkTarget) obj;
        return Intrinsics.areEqual(this.packageName, linkTarget.packageName) && Intrinsics.areEqual(this.songUri, linkTarget.songUri) && Intrinsics.areEqual(this.webUri, linkTarget.webUri);
    }

    public final int hashCode() {
        // A null packageName contributes 0 instead of throwing, which keeps hashing consistent
        // with equals, where two null package names compare equal.
        return this.webUri.hashCode() + D0_2.i(this.songUri, (this.packageName == null ? 0 : this.packageName.hashCode()) * 31, 31);
    }

    public final String toString() {
        return LogFormatter.appendSuffix(LogFormatter.newBuilder("Target(packageName=", this.packageName, ", songUri=", this.songUri, ", webUri="), this.webUri, ")");
    }
}
