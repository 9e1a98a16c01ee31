/*
 * Streams the data chunk of a WAV file in whole-frame chunks, after the header parser fixes the
 * format and positions the file at the data.
 */
package app.bridge2;

import app.input.WavHeaderParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class WavPcmSource implements PcmSource {
    public final RandomAccessFile wavFile;
    public final int sampleRate;
    public final int channelCount;
    public long remainingBytes;

    public WavPcmSource(File file) throws IOException {
        wavFile = new RandomAccessFile(file, "r");
        // If header parsing or seeking fails, the file is closed before the error propagates.
        try {
            CallWavLayout layout = WavHeaderParser.parseWavHeader(wavFile);
            sampleRate = layout.getSampleRate();
            channelCount = layout.getChannels();
            remainingBytes = layout.getDataBytes();
            wavFile.seek(layout.getDataOffset());
        } catch (Exception exception) {
            wavFile.close();
            throw exception;
        }
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public byte[] readPcm(int maxBytes) throws IOException {
        if (isFinished()) return null;
        int bytes = (int) Math.min(remainingBytes, maxBytes);
        // Chunks must be whole frames at 2 bytes per channel: stereo with 6 bytes left throws, and
        // maxBytes of 0 also throws.
        if (bytes <= 0 || bytes % (channelCount * 2) != 0) throw new IllegalArgumentException("Failed requirement.");
        byte[] output = new byte[bytes];
        // readFully throws EOFException if the file ends before the declared data size.
        wavFile.readFully(output);
        remainingBytes -= bytes;
        return output;
    }

    @Override
    public boolean isFinished() {
        return remainingBytes == 0;
    }

    @Override
    public void close() throws IOException {
        wavFile.close();
    }
}
