package app.fonts;

import android.net.Uri;

/** A font returned by a font provider; a result code other than 0 means it was not found. */
public final class FontEntry {
    public final Uri uri;
    public final int resultCode;

    public FontEntry(Uri uri, int resultCode) {
        this.uri = uri;
        this.resultCode = resultCode;
    }
}
