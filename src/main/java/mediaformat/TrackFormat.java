package mediaformat;

/**
 * The format of one track, as far as the codec-adapter factory reads it: its MIME type, or null.
 */
public class TrackFormat {
    public final String mimeType;

    public TrackFormat(String mimeType) {
        this.mimeType = mimeType;
    }
}
