/*
 * Turns a camera frame into JPEG bytes in several steps. It copies the cropped YUV_420_888 planes
 * into one NV21 array, samples an 8x8 luma grid and a sharpness score from that array, and
 * compresses the array with YuvImage. Only when rotation or downscaling is required does it decode
 * that JPEG into a Bitmap, transform it and compress it again. The grid and the sharpness score
 * always describe the untransformed frame.
 */
package app.input;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import app.bridge2.EncodedImage;
import app.bridge2.ImagePlane;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class ImageJpegEncoder {

   /**
    * Converts a YUV_420_888 {@link android.media.Image} to an {@link EncodedImage}: a JPEG,
    * rotated and scaled down when needed, with an 8x8 luma sample grid and a sharpness estimate.
    *
    * @param rotationDegrees rotation applied to the output
    * @param maxDimension    longest allowed side of the output
    * @param jpegQuality     JPEG quality
    */
   public static EncodedImage encodeImageToJpeg(Image image, int rotationDegrees, int maxDimension, int jpegQuality) throws IOException {
      if (!(image.getFormat() == ImageFormat.YUV_420_888)) {
         throw new IllegalArgumentException("Failed requirement.");
      }

      Rect crop = image.getCropRect();
      // Clearing the low bit rounds each side down to an even number, because chroma covers 2x2
      // pixel blocks; a 641x481 crop becomes 640x480, and a 1-pixel side becomes 0 and is
      // rejected.
      int w = crop.width() & ~1;
      int h = crop.height() & ~1;

      if (w <= 0 || h <= 0) {
         throw new IllegalArgumentException("Failed requirement.");
      }

      Image.Plane[] planes = image.getPlanes();

      ArrayList<ImagePlane> planesCopy = new ArrayList<>(planes.length);
      for (Image.Plane plane : planes) {
         // A duplicate has its own position and limit, and every read below is absolute, offset by
         // the buffer's position.
         ByteBuffer buf = plane.getBuffer().duplicate();
         planesCopy.add(new ImagePlane(plane.getRowStride(), buf, plane.getPixelStride()));
      }

      int cropLeft = crop.left;
      int cropTop = crop.top;

      if (!(planesCopy.size() == 3)) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      int ww = w;
      if (!(ww % 2 == 0 && h % 2 == 0)) {
         throw new IllegalArgumentException("Failed requirement.");
      }

      int ySize = ww * h;
      // NV21 holds the full luma plane followed by interleaved chroma at quarter resolution, so
      // 640x480 gives 307200 + 153600 = 460800 bytes.
      byte[] nv21 = new byte[(ySize * 3) / 2];

      for (int plane = 0; plane < 3; plane++) {
         ImagePlane p = planesCopy.get(plane);
         int pixStride = p.pixelStride;
         int subX = (plane == 0) ? 1 : 2;
         int subY = (plane == 0) ? 1 : 2;

         int rows = h / subY;
         int cols = ww / subX;

         ByteBuffer buf = p.bytes;

         // The crop origin is translated into this plane's coordinates; for chroma with cropLeft
         // 10 and cropTop 4, reading starts 2 rows and 5 samples in.
         int startOff = p.rowStride * (cropTop / subY) + p.pixelStride * (cropLeft / subX) + buf.position();

         for (int row = 0; row < rows; row++) {
            int rowOff = startOff + row * p.rowStride;
            for (int col = 0; col < cols; col++) {
               int src = rowOff + col * pixStride;

               if (plane == 0) {
                  nv21[row * ww + col] = buf.get(src);
               } else {
                  // Each chroma row fills cols*2 = ww bytes, with V at even offsets and U at odd
                  // ones, so planes 1 and 2 write into the same byte pairs.
                  int base = ySize + row * cols * 2 + col * 2; // NV21: V then U
                  if (plane == 2) {
                     nv21[base + 0] = buf.get(src); // V
                  } else {
                     nv21[base + 1] = buf.get(src); // U
                  }
               }
            }
         }
      }

      byte[] thumbSamples = new byte[8 * 8];
      for (int y = 0; y < 8; y++) {
         for (int x = 0; x < 8; x++) {
            // These are the centres of eight equal cells; with ww 640, x 0 maps to column 40 and x
            // 7 to column 600, and the clamp keeps the result inside the frame.
            int sx = (int)(((x + 0.5) * ww) / 8);
            int sy = (int)(((y + 0.5) * h) / 8);
            if (sx > ww - 1) {
               sx = ww - 1;
            }
            if (sy > h - 1) {
               sy = h - 1;
            }
            int idx = sy * ww + sx; // Y plane only
            thumbSamples[y * 8 + x] = nv21[idx];
         }
      }

      // Mean absolute luma difference to the right and lower neighbours, sampled on a grid
      double sharpness;
      if (!(ww < 2 || h < 2)) {
         // The step is the longer side divided by 64, at least 1, so a 1920x1080 frame samples
         // every 30th row and column.
         int stride = Math.max(1, Math.max(ww, h) / 64);
         long sum = 0;
         int count = 0;
         IntProgression ys = RangesKt.step(new IntRange(0, h - 2), stride);
         for (int y = ys.getFirst(); y <= ys.getLast(); y += ys.getStep()) {
            IntProgression xs = RangesKt.step(new IntRange(0, ww - 2), stride);
            for (int x = xs.getFirst(); x <= xs.getLast(); x += xs.getStep()) {
               int i = y * ww + x;
               int c = nv21[i] & 0xFF;
               int r = nv21[i + 1] & 0xFF;
               int d = nv21[i + ww] & 0xFF;
               // Each sample adds two differences; c 100, r 90 and d 130 add 40 with a count of 2,
               // so the result is the mean per difference.
               sum += Math.abs(c - r) + Math.abs(c - d);
               count += 2;
            }
         }

         sharpness = (count != 0) ? ((double)sum) / count : 0.0;
      } else {
         sharpness = 0.0;
      }

      byte[] originalJpeg;

      try (ByteArrayOutputStream nv21Stream = new ByteArrayOutputStream()) {
         YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, ww, h, null);
         // The whole even-sized frame is always compressed here; a false return throws
         // IllegalStateException.
         boolean ok = yuv.compressToJpeg(new Rect(0, 0, ww, h), jpegQuality, nv21Stream);
         if (!ok) {
            throw new IllegalStateException("Check failed.");
         }
         originalJpeg = nv21Stream.toByteArray();
      }

      // Scale/rotate if needed
      boolean needsTransform = (rotationDegrees != 0) || (Math.max(ww, h) > maxDimension);
      // Any nonzero rotation, or a longest side above maxDimension, forces the decode, transform
      // and re-encode path; otherwise the first JPEG is returned as it is.
      if (!needsTransform) {
         // Fast path: no rotate/scale
         Intrinsics.checkNotNull(originalJpeg);
         return new EncodedImage(originalJpeg, ww, h, thumbSamples, sharpness);
      }

      {
         Bitmap bmp = BitmapFactory.decodeByteArray(originalJpeg, 0, originalJpeg.length);
         if (bmp == null) {
            throw new IllegalStateException("Required value was null.");
         }

         // The image is never enlarged: maxDimension 1280 on a 1920x1080 frame gives 0.6667, or
         // about 1280x720.
         float scale = Math.min(1.0f, (float)maxDimension / Math.max(ww, h));
         Matrix m = new Matrix();
         m.postScale(scale, scale);
         // Rotation is applied after scaling, so a 90 degree turn of that example yields about
         // 720x1280.
         m.postRotate(rotationDegrees);

         Bitmap transformed = Bitmap.createBitmap(bmp, 0, 0, ww, h, m, true);
         Intrinsics.checkNotNullExpressionValue(transformed, "createBitmap(...)");

         try {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
               boolean ok = transformed.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
               if (!ok) {
                  throw new IllegalStateException("Check failed.");
               } else {
                  byte[] bytes = out.toByteArray();
                  Intrinsics.checkNotNull(bytes);

                  // The dimensions come from the transformed bitmap because rotation can swap
                  // width and height.
                  int oww = transformed.getWidth();
                  int ohh = transformed.getHeight();
                  return new EncodedImage(bytes, oww, ohh, thumbSamples, sharpness);
               }
            }
         } finally {
            // createBitmap may return its source unchanged, so the result is recycled separately
            // only when it is a different bitmap; both are released even if compression throws.
            if (transformed != bmp) {
               transformed.recycle();
            }
            bmp.recycle();
         }
      }
   }
}
