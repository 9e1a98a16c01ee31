package app.emoji;

import java.nio.ByteBuffer;

/**
 * Reads the emoji metadata of a font file. emoji2 reads it in a package-private class; its public
 * MetadataRepo.create reads it from the font data, so the data is handed on from the start.
 */
public final class MetadataReader {
    private MetadataReader() {
    }

    public static ByteBuffer read(ByteBuffer fontData) {
        ByteBuffer data = fontData.duplicate();
        data.rewind();
        return data;
    }
}
