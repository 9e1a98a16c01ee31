package app.input;

import app.bridge2.CallWavLayout;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the RIFF/WAVE header of a call audio file: the fmt chunk must describe 16-bit PCM, and the
 * data chunk gives where the samples start and how many bytes they take.
 */
public final class WavHeaderParser {
    private WavHeaderParser() {
    }

    public static CallWavLayout parseWavHeader(RandomAccessFile file) throws IOException {
        file.seek(0);
        byte[] riff = new byte[12];
        file.readFully(riff);
        if (!tag(riff, 0, "RIFF") || !tag(riff, 8, "WAVE")) {
            throw new IllegalStateException("PCM_FILE_UNSUPPORTED");
        }
        int sampleRate = -1;
        int channels = -1;
        long length = file.length();
        byte[] header = new byte[8];
        while (file.getFilePointer() + 8 <= length) {
            file.readFully(header);
            long size = readInt(header, 4) & 0xffffffffL;
            long start = file.getFilePointer();
            if (tag(header, 0, "fmt ")) {
                if (size < 16) {
                    throw new IllegalStateException("PCM_FILE_UNSUPPORTED");
                }
                byte[] fmt = new byte[16];
                file.readFully(fmt);
                int audioFormat = readShort(fmt, 0);
                channels = readShort(fmt, 2);
                sampleRate = readInt(fmt, 4);
                int bitsPerSample = readShort(fmt, 14);
                // 1 is integer PCM, 0xFFFE the extensible form that wraps it.
                if ((audioFormat != 1 && audioFormat != 0xFFFE) || bitsPerSample != 16) {
                    throw new IllegalStateException("PCM_UNSUPPORTED");
                }
            } else if (tag(header, 0, "data")) {
                if (sampleRate < 0) {
                    throw new IllegalStateException("PCM_FILE_UNSUPPORTED");
                }
                // A data size past the end of the file (streaming writers) is cut to what is there.
                long dataBytes = Math.min(size, length - start);
                dataBytes -= dataBytes % (channels * 2L);
                return new CallWavLayout(sampleRate, channels, start, dataBytes);
            }
            // Chunks are padded to an even size.
            file.seek(start + size + (size & 1));
        }
        throw new IllegalStateException("PCM_FILE_UNSUPPORTED");
    }

    private static boolean tag(byte[] bytes, int offset, String name) {
        for (int i = 0; i < 4; i++) {
            if (bytes[offset + i] != name.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int readShort(byte[] bytes, int offset) {
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8);
    }

    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((bytes[offset + 3] & 255) << 24);
    }
}
