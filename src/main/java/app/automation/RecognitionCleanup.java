package app.automation;

import android.graphics.Bitmap;

/**
 * Runs when a recognition has finished either way: drops the pending timeout, frees the bitmap and
 * the recognizer, and lets the processor take the next request.
 */
public final class RecognitionCleanup implements Runnable {
    public final OcrFrameProcessor processor;
    public final TimeoutReporter timeout;
    public final Bitmap bitmap;
    public final z4.d_2 engine;

    public RecognitionCleanup(OcrFrameProcessor processor, TimeoutReporter timeout, Bitmap bitmap, z4.d_2 engine) {
        this.processor = processor;
        this.timeout = timeout;
        this.bitmap = bitmap;
        this.engine = engine;
    }

    @Override
    public void run() {
        processor.handler.removeCallbacks(timeout);
        bitmap.recycle();
        engine.close();
        processor.busy = false;
        processor.pendingSession = null;
        processor.session = null;
    }
}
