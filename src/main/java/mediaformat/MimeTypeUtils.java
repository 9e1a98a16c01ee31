package mediaformat;

import androidx.media3.common.MimeTypes;

/**
 * MIME type checks, answered by media3's MimeTypes.
 */
public final class MimeTypeUtils {
    private MimeTypeUtils() {
    }

    public static int trackTypeOf(String mimeType) {
        return MimeTypes.getTrackType(mimeType);
    }

    public static boolean isImage(String mimeType) {
        return MimeTypes.isImage(mimeType);
    }
}
