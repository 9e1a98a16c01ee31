package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {
    @Test
    public void undecodableBytesGiveNoParts() throws Exception {
        assertNull(ImageCompressor.INSTANCE.compressImageBytes(100000, 4, true, new byte[] {1, 2, 3}));
    }

    @Test
    public void anOpaqueImageBecomesOneJpegWithinTheBudget() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        List<Map<String, Object>> parts = ImageCompressor.INSTANCE.compressImageBytes(100000, 4, false, png.toByteArray());
        assertEquals(1, parts.size());
        assertEquals("image/jpeg", parts.get(0).get("mime"));
        assertEquals(300, parts.get(0).get("width"));
        assertNull(ImageCompressor.INSTANCE.compressImageBytes(10, 4, false, png.toByteArray()));
    }

    @Test
    public void sampleSizeStaysAPowerOfTwoUnderTheSideAndPixelCaps() {
        assertEquals(2, ImageCompressor.INSTANCE.createSampleOptions(9000, 100, 4096).inSampleSize);
        assertEquals(4, ImageCompressor.INSTANCE.createSampleOptions(9000, 6000, 4096).inSampleSize);
        assertEquals(1, ImageCompressor.INSTANCE.createSampleOptions(800, 600, 2048).inSampleSize);
    }

    @Test
    public void tilesOverlapTheirNeighboursAndFollowTheDisplayedOrder() {
        List<Rect> upright = ImageCompressor.INSTANCE.computeTileRects(640, 1000, ExifInterface.ORIENTATION_NORMAL, 3);
        assertEquals(new Rect(0, 0, 640, 373), upright.get(0));
        assertEquals(new Rect(0, 293, 640, 706), upright.get(1));
        assertEquals(new Rect(0, 626, 640, 1000), upright.get(2));
        List<Rect> upsideDown = ImageCompressor.INSTANCE.computeTileRects(640, 1000, ExifInterface.ORIENTATION_ROTATE_180, 3);
        assertEquals(upright.get(2), upsideDown.get(0));
        // Rotated a quarter turn, the displayed vertical runs along source x: the bands are columns.
        List<Rect> turned = ImageCompressor.INSTANCE.computeTileRects(1000, 640, ExifInterface.ORIENTATION_ROTATE_90, 3);
        assertEquals(new Rect(0, 0, 373, 640), turned.get(0));
    }
}
