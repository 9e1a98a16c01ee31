package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/photo_picker";

    static void await(DartExecutor.Reply reply) {
        long deadline = System.currentTimeMillis() + 5_000;
        while (!reply.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The picked images are copied into the cache, their paths returned, and releaseImages deletes them. */
    @Test
    public void pickedImagesAreCopiedToTheCacheAndReleased() throws IOException {
        AppHarness app = new AppHarness();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(DartSide.write("cache/in/a.png", new byte[] {1, 2, 3})));
        clip.addItem(new ClipData.Item(Uri.fromFile(DartSide.write("cache/in/b.png", new byte[] {4, 5}))));
        Intent chosen = new Intent();
        chosen.setClipData(clip);

        DartExecutor.Reply tooMany = app.dart.dartCall(CHANNEL, "pickImages", Collections.singletonMap("maxImages", 1));
        AndroidSide.result(Activity.RESULT_OK, chosen, null);
        assertEquals("PHOTO_LIMIT", tooMany.errorCode);

        DartExecutor.Reply pick = app.dart.dartCall(CHANNEL, "pickImages", Collections.singletonMap("maxImages", 3));
        assertEquals("REQUEST_IN_PROGRESS", app.call(CHANNEL, "pickImages", null).errorCode);
        AndroidSide.result(Activity.RESULT_OK, chosen, null);
        await(pick);
        assertEquals("success", pick.kind);
        List<?> paths = (List<?>) pick.value;
        assertEquals(2, paths.size());
        File copy1 = new File((String) paths.get(0));
        File copy2 = new File((String) paths.get(1));
        assertEquals(app.activity.getCacheDir().getCanonicalFile(), copy1.getCanonicalFile().getParentFile());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy1.toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(copy2.toPath()));

        DartExecutor.Reply release = app.call(CHANNEL, "releaseImages", Collections.singletonMap("paths", paths));
        await(release);
        assertEquals("success", release.kind);
        assertFalse(copy1.exists());
        assertFalse(copy2.exists());
    }

    /** One picked image is copied into the cache and returned with its metadata; an unreadable one fails. */
    @Test
    public void onePickedImageComesBackWithPathNameAndType() throws IOException {
        AppHarness app = new AppHarness();
        Uri avatar = Uri.fromFile(DartSide.write("cache/in/avatar.png", new byte[] {9, 8, 7}));

        DartExecutor.Reply pick = app.dart.dartCall(CHANNEL, "pickImage", Collections.singletonMap("returnMetadata", true));
        AndroidSide.result(Activity.RESULT_OK, new Intent().setData(avatar), null);
        assertEquals("success", pick.kind);
        Map<?, ?> picked = (Map<?, ?>) pick.value;
        File copy = new File((String) picked.get("path"));
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getName(), picked.get("name"));
        assertTrue(picked.containsKey("mimeType"));

        DartExecutor.Reply gone = app.dart.dartCall(CHANNEL, "pickImage", null);
        AndroidSide.result(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(DartSide.dataFile("cache/in/gone.png"))), null);
        assertEquals("PHOTO_READ_FAILED", gone.errorCode);
    }

    /** takePhoto asks for CAMERA, starts IMAGE_CAPTURE into a FileProvider file, and returns its path. */
    @Test
    public void takenPhotoIsReturnedAsACachePath() throws IOException {
        AppHarness app = new AppHarness();
        DartExecutor.Reply photo = app.dart.dartCall(CHANNEL, "takePhoto", null);
        AndroidSide.grant(Manifest.permission.CAMERA);
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1};
        AndroidSide.result(Activity.RESULT_OK, null, jpeg);
        assertEquals("success", photo.kind);
        assertArrayEquals(jpeg, Files.readAllBytes(new File((String) photo.value).toPath()));

        // The camera app cancelled: nothing was taken.
        DartExecutor.Reply cancelled = app.dart.dartCall(CHANNEL, "takePhoto", null);
        AndroidSide.result(Activity.RESULT_CANCELED, null, null);
        assertTrue(cancelled.done);
        assertNull(cancelled.value);
    }
}
