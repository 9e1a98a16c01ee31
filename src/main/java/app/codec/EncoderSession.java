package app.codec;

/**
 * Lifecycle of an audio encoder: start, then queue input, then release.
 */
public interface EncoderSession {

    void start();

    void queueInput(byte[] audioData) throws Exception;

    void release() throws InterruptedException;
}
