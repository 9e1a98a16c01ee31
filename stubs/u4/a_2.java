// Stand-in for ML Kit's InputImage (u4.a_2): a(bitmap) = InputImage.fromBitmap(bitmap, 0), an
// upright image wrapping the bitmap.
package u4;

import android.graphics.Bitmap;

public final class a_2 {
    public final Bitmap bitmap;

    private a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap);
    }
}
