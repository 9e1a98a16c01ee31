package mediautil;

import androidx.media3.common.util.Util;

/**
 * Media helpers, answered by media3's Util.
 */
public final class MediaUtil {
    private MediaUtil() {
    }

    public static String trackTypeName(int trackType) {
        return Util.getTrackTypeString(trackType);
    }
}
