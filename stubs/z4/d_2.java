// Stand-in for ML Kit's TextRecognizer (z4.d_2): n(image) = process(InputImage), close(). No client
// is ever created here (u3.x5_2.a fails), so process has no model to run and fails if reached.
package z4;

import java.io.Closeable;

import u4.a_2;
import y3.g_2;

public class d_2 implements Closeable {
    public g_2 n(a_2 image) {
        throw new IllegalStateException("text recognition model not loaded");
    }

    @Override
    public void close() {}
}
