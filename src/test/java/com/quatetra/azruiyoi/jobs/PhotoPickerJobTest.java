package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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

    /** J30: the picked images are copied into the cache, their paths returned, and releaseImages deletes them. */
    @Test
    public void pickedImagesAreCopiedToTheCacheAndReleased() throws IOException {
        AppHarness app = new AppHarness();
        Uri first = Uri.parse("content://media.test/images/1");
        Uri second = Uri.parse("content://media.test/images/2");
        shadowOf(app.activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(app.activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(new byte[] {4, 5}));

        DartExecutor.Reply pick = app.dart.dartCall(CHANNEL, "pickImages", Collections.singletonMap("maxImages", 2));
        ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(57291, picker.requestCode);
        assertEquals("REQUEST_IN_PROGRESS", app.call(CHANNEL, "pickImages", null).errorCode);

        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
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

    /** J31: one picked image is copied into the cache and returned with its metadata. */
    @Test
    public void onePickedImageComesBackWithPathNameAndType() throws IOException {
        AppHarness app = new AppHarness();
        Uri avatar = Uri.parse("content://media.test/images/7");
        shadowOf(app.activity.getContentResolver()).registerInputStream(avatar, new ByteArrayInputStream(new byte[] {9, 8, 7}));

        DartExecutor.Reply pick = app.dart.dartCall(CHANNEL, "pickImage", Collections.singletonMap("returnMetadata", true));
        ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(4103, picker.requestCode);
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(avatar));
        await(pick);
        assertEquals("success", pick.kind);
        Map<?, ?> picked = (Map<?, ?>) pick.value;
        File copy = new File((String) picked.get("path"));
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getName(), picked.get("name"));
        assertTrue(picked.containsKey("mimeType"));
    }

    /** J32: takePhoto asks for CAMERA, starts IMAGE_CAPTURE into a FileProvider file, and returns its path. */
    @Test
    public void takenPhotoIsReturnedAsACachePath() throws IOException {
        AppHarness app = new AppHarness();
        DartExecutor.Reply photo = app.dart.dartCall(CHANNEL, "takePhoto", null);
        ShadowActivity.PermissionsRequest ask = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(7315, ask.requestCode);
        assertEquals(7315, shadowOf(app.activity).getNextStartedActivityForResult().requestCode);
        shadowOf(app.activity).grantPermissions("android.permission.CAMERA");
        app.activity.onRequestPermissionsResult(7315, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadowOf(app.activity).getNextStartedActivityForResult();
        assertNotNull(photo.toString(), capture);
        assertEquals(4104, capture.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra("output");
        assertNotNull(output);
        assertEquals("com.quatetra.azruiyoi.fileprovider", output.getAuthority());

        File target = app.activity.getCaptureHandler().photoFile;
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
        }
        shadowOf(app.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        await(photo);
        assertEquals("success", photo.kind);
        assertEquals(target.getAbsolutePath(), photo.value);
    }
}
