package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobTest {
    private static final String EXPORT = "com.quatetra.azruiyoi/image_export";

    @Before
    public void freshEngine() {
        FreshProcess.start();
        FreshProcess.clearFileProviderRoots();
    }

    /** save puts the image into the gallery under Pictures/Azruiyoi and publishes it. */
    @Test
    public void saveWritesTheImageToTheGallery() {
        AppHarness app = new AppHarness();
        byte[] png = image(Bitmap.CompressFormat.PNG, 40, 30);
        DartExecutor.Reply save = app.call(EXPORT, "save", png);
        assertEquals("success", save.kind);
        assertEquals(Boolean.TRUE, save.value);

        ShadowContentResolver resolver = shadowOf(app.activity.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("image/png", values.getAsString("mime_type"));
        assertEquals("Pictures/Azruiyoi", values.getAsString("relative_path"));
        assertTrue(values.getAsString("_display_name").endsWith(".png"));
        List<ShadowContentResolver.UpdateStatement> updates = resolver.getUpdateStatements();
        assertEquals(1, updates.size());
        assertEquals(Integer.valueOf(0), updates.get(0).getContentValues().getAsInteger("is_pending"));

        DartExecutor.Reply notImage = app.call(EXPORT, "save", new byte[] {1, 2, 3});
        assertEquals("SAVE_FAILED", notImage.errorCode);
    }

    /** share copies the image to cache/image_share and opens the chooser with a content URI. */
    @Test
    public void shareOffersTheImageThroughTheChooser() throws Exception {
        AppHarness app = new AppHarness();
        byte[] jpeg = image(Bitmap.CompressFormat.JPEG, 40, 30);
        DartExecutor.Reply share = app.call(EXPORT, "share", Map.of("bytes", jpeg, "title", "Send to"));
        assertEquals(share.toString(), "success", share.kind);
        assertEquals(Boolean.TRUE, share.value);

        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals(app.activity.getPackageName() + ".fileprovider", uri.getAuthority());
        File[] shared = new File(app.activity.getCacheDir(), "image_share").listFiles();
        assertEquals(1, shared.length);
        assertArrayEquals(jpeg, Files.readAllBytes(shared[0].toPath()));
    }

    /** compress re-encodes a chat image within the byte budget, off the main thread. */
    @Test
    public void decodeChannelCompressesAnImageWithinItsBudget() {
        AppHarness app = new AppHarness();
        byte[] jpeg = image(Bitmap.CompressFormat.JPEG, 3000, 2000);
        int budget = 150_000;
        DartExecutor.Reply reply = app.call("com.quatetra.azruiyoi/chat_image_decode", "compress",
                Map.of("bytes", jpeg, "maxOutputBytes", budget, "maxUnits", 1, "allowTiling", false));
        assertEquals("success", reply.kind);
        List<?> parts = (List<?>) reply.value;
        assertNotNull(parts);
        assertEquals(1, parts.size());
        Map<?, ?> part = (Map<?, ?>) parts.get(0);
        assertEquals("image/jpeg", part.get("mime"));
        assertEquals(2048, part.get("width"));
        byte[] out = (byte[]) part.get("bytes");
        assertTrue(out.length <= budget);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(out, 0, out.length, bounds);
        assertEquals(2048, bounds.outWidth);
        assertEquals(bounds.outWidth * 2000 / 3000, bounds.outHeight, 2);
    }

    private static byte[] image(Bitmap.CompressFormat format, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }
}
