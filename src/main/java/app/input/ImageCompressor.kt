package app.input

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Returns null when the bytes can't be decoded, when any encode misses its budget or short-side
 * floor, or when more parts are needed than maxUnits. Otherwise it returns one map per part, and
 * their byte sizes together stay within maxOutputBytes.
 */
object ImageCompressor {
    @Throws(IOException::class)
    fun compressImageBytes(
        maxOutputBytes: Int,
        maxUnits: Int,
        allowTiling: Boolean,
        bytes: ByteArray
    ): List<Map<String, Any>>? {
        // A bounds-only decode reads the size and MIME type without allocating pixels.
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, boundsOptions)
        val sourceWidth = boundsOptions.outWidth
        val sourceHeight = boundsOptions.outHeight
        if (sourceWidth <= 0 || sourceHeight <= 0) return null
        // EXIF orientation is read only for JPEG; every other format is treated as upright.
        val orientation = if (boundsOptions.outMimeType == "image/jpeg") {
            ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } else ExifInterface.ORIENTATION_NORMAL
        // Orientations 5..8 swap width and height.
        val transposed = orientation in ExifInterface.ORIENTATION_TRANSPOSE..
            ExifInterface.ORIENTATION_ROTATE_270
        val displayWidth = if (transposed) sourceHeight else sourceWidth
        val displayHeight = if (transposed) sourceWidth else sourceHeight
        // Tiling, PNG, or an aspect ratio of 2.8:1 or more raises the side limit to 4096 and sets
        // a short-side floor.
        val useFullResolution = allowTiling || boundsOptions.outMimeType == "image/png" ||
            maxOf(displayWidth, displayHeight) >= minOf(displayWidth, displayHeight) * 2.8
        val sourceResolutionLimit = if (useFullResolution) 4096 else 2048
        // The floor is 768 px, or the image's own short side when that is smaller; 1 means no
        // floor.
        val minimumShortSide = if (useFullResolution) min(sourceWidth, min(sourceHeight, 768)) else 1
        val overlap = min(displayWidth / 16, 64)
        // This is the tallest displayed height one part can cover. With limit 4096, width 1000 and
        // floor 768 it is about 5333; overlap is 62, so a height of 12000 needs ceil(12000 /
        // 5209.3) = 3 parts.
        val decodeScale = sourceResolutionLimit.toDouble() * displayWidth / minimumShortSide
        // Images taller than one part allows are split into overlapping vertical parts.
        val partCount = if (
            useFullResolution &&
            displayHeight.toDouble() > decodeScale
        ) {
            kotlin.math.ceil(
                displayHeight.toDouble() / (decodeScale - 2.0 * overlap)
            ).toInt()
        } else 1

        if (partCount == 1) {
            val decoded = BitmapFactory.decodeByteArray(
                bytes,
                0,
                bytes.size,
                createSampleOptions(sourceWidth, sourceHeight, sourceResolutionLimit)
            ) ?: return null
            return encodeWithinSize(
                decoded,
                orientation,
                sourceResolutionLimit,
                minimumShortSide,
                maxOutputBytes
            )?.let(::listOf)
        }
        // The whole request is refused rather than returning only some of the parts.
        if (partCount > maxUnits) return null

        val regionDecoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.size, false) ?: return null
        try {
            var remainingBytes = maxOutputBytes
            // A return null inside this inline builder leaves the whole function, and the finally
            // block still recycles the decoder.
            return buildList(partCount) {
                for ((index, rect) in computeTileRects(
                    sourceWidth,
                    sourceHeight,
                    orientation,
                    partCount
                ).withIndex()) {
                    val options = createSampleOptions(rect.width(), rect.height(), sourceResolutionLimit)
                    val decoded = regionDecoder.decodeRegion(rect, options) ?: return null
                    // Share the remaining byte budget evenly among the parts still to encode.
                    val portion = remainingBytes / (partCount - index)
                    val encoded = encodeWithinSize(
                        decoded,
                        orientation,
                        sourceResolutionLimit,
                        minimumShortSide,
                        portion
                    ) ?: return null
                    // The actual size is charged, not the portion, so unused budget passes to
                    // later parts. With 900000 bytes and 3 parts the first gets 300000; if it uses
                    // 200000, the next gets 350000.
                    remainingBytes -= (encoded["bytes"] as ByteArray).size
                    add(encoded)
                }
            }
        } finally {
            regionDecoder.recycle()
        }
    }

    /**
     * inSampleSize stays a power of two. The first loop stops while the sampled longest side is
     * still at least maxSourceSide, leaving the final downscale to encodeWithinSize: 9000 px with
     * limit 4096 gives 2 (4500 px).
     */
    fun createSampleOptions(width: Int, height: Int, maxSourceSide: Int): BitmapFactory.Options {
        var sampleSize = 1
        while ((max(width, height).toLong() / (sampleSize * 2L)) >= maxSourceSide) sampleSize *= 2
        // Keep the decoded bitmap at or below 8 million pixels.
        while (
            kotlin.math.ceil(width.toDouble() / sampleSize) *
            kotlin.math.ceil(height.toDouble() / sampleSize) > 2500.0 * 3200.0
        ) sampleSize *= 2
        // After the pixel cap, 9000x6000 at 2 is 13.5M pixels, so the result becomes 4
        // (2250x1500).
        return BitmapFactory.Options().apply { inSampleSize = sampleSize }
    }

    /**
     * Returns source-space bands across the axis that is vertical once oriented, ordered top to
     * bottom as displayed.
     */
    fun computeTileRects(
        sourceWidth: Int,
        sourceHeight: Int,
        orientation: Int,
        tileCount: Int
    ): ArrayList<Rect> {
        val transposed = orientation in ExifInterface.ORIENTATION_TRANSPOSE..
            ExifInterface.ORIENTATION_ROTATE_270
        val logicalWidth = if (transposed) sourceHeight else sourceWidth
        // For these orientations the parts are produced in reverse source order.
        val verticalOrder = orientation in setOf(
            ExifInterface.ORIENTATION_ROTATE_180,
            ExifInterface.ORIENTATION_FLIP_VERTICAL,
            ExifInterface.ORIENTATION_TRANSVERSE,
            ExifInterface.ORIENTATION_ROTATE_270
        )
        // This is the source axis that becomes the displayed vertical axis.
        val orientedLength = if (transposed) sourceWidth else sourceHeight
        // Same formula as the overlap in compressImageBytes, so the part count and these bands
        // agree.
        val overlapShort = min(logicalWidth / 16, 64)
        val rects = ArrayList<Rect>(tileCount)
        for (index in 0 until tileCount) {
            val sourceRow = if (verticalOrder) tileCount - 1 - index else index
            // Long arithmetic keeps row times length from overflowing Int; bands meet with no gap.
            val orientedStart = (sourceRow.toLong() * orientedLength / tileCount).toInt()
            val orientedEnd = ((sourceRow + 1).toLong() * orientedLength / tileCount).toInt()
            // Neighbouring parts overlap by overlapShort pixels.
            val start = max(0, orientedStart - if (sourceRow > 0) overlapShort else 0)
            // With length 1000, 3 parts and overlapShort 40 this gives 0..373, 293..706 and
            // 626..1000; outer edges get no overlap.
            val end = min(orientedLength, orientedEnd + if (sourceRow + 1 < tileCount) overlapShort else 0)
            // When transposed, the displayed vertical runs along source x, so bands are columns
            // spanning the full height.
            rects.add(if (transposed) Rect(start, 0, end, sourceHeight) else Rect(0, start, sourceWidth, end))
        }
        return rects
    }

    /**
     * Takes ownership of source: it and every intermediate bitmap are recycled on all paths.
     * Returns null when the short side is below minimumShortSide or no attempt fits in
     * 1..maxBytes.
     */
    fun encodeWithinSize(
        source: Bitmap,
        orientation: Int,
        maxSide: Int,
        minimumShortSide: Int,
        maxBytes: Int
    ): Map<String, Any>? {
        var bitmap = source
        try {
            val matrix = Matrix()
            // Any other orientation value leaves the matrix as identity.
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
            }
            // Only ever downscales, so the longest side ends at most maxSide.
            val scale = min(1f, maxSide.toFloat() / max(source.width, source.height))
            matrix.postScale(scale, scale)
            bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            // createBitmap can return the source itself, which must stay alive then.
            if (bitmap !== source) source.recycle()

            // Up to three attempts with lower quality and, if allowed, smaller size.
            for (attempt in 0 until 3) {
                if (min(bitmap.width, bitmap.height) < minimumShortSide) return null
                // With alpha the output is PNG, which ignores quality, so only shrinking helps on
                // retries.
                val usePng = bitmap.hasAlpha()
                val output = ByteArrayOutputStream()
                val format = if (usePng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                // Quality runs 90, 83, then 76.
                if (!bitmap.compress(format, 90 - attempt * 7, output)) return null
                val encoded = output.toByteArray()
                // An empty encoding fails, and a maxBytes of zero or less never fits.
                if (encoded.size in 1..maxBytes) {
                    return mapOf(
                        "bytes" to encoded,
                        "mime" to if (usePng) "image/png" else "image/jpeg",
                        "width" to bitmap.width,
                        "height" to bitmap.height
                    )
                }
                if (attempt < 2) {
                    // Shrinks by 20% but not past the floor: a short side of 1000 with floor 768
                    // goes to 800, then to 768, then stays.
                    val shrink = max(
                        minimumShortSide.toDouble() / min(bitmap.width, bitmap.height),
                        0.80
                    )
                    if (shrink < 1.0) {
                        val smaller = Bitmap.createScaledBitmap(
                            bitmap,
                            (bitmap.width * shrink).roundToInt(),
                            (bitmap.height * shrink).roundToInt(),
                            true
                        )
                        if (smaller !== bitmap) bitmap.recycle()
                        bitmap = smaller
                    }
                }
            }
            return null
        } finally {
            bitmap.recycle()
        }
    }
}
