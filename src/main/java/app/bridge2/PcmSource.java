/*
 * Pull-based audio source: format queries, chunked PCM reads, an end check and close.
 */
package app.bridge2;

import java.io.IOException;

public interface PcmSource {
    int getSampleRate();
    int getChannelCount();
    byte[] readPcm(int maxBytes) throws IOException;
    boolean isFinished();
    void close() throws IOException;
}
