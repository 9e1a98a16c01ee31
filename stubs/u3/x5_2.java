// Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition-chinese, served only on
// Google's Maven) under the name the code uses, u3.x5_2: a(options) = TextRecognition.getClient.
// No recognition model or Play services module is present here, so creating a client fails and
// OcrFrameProcessor answers "unavailable" on its own path.
package u3;

import y4.a_2;
import z4.d_2;

public final class x5_2 {
    private x5_2() {}

    public static d_2 a(a_2 options) {
        throw new IllegalStateException("ML Kit text recognition is not available on this device");
    }
}
