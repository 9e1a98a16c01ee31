package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginTaskTest {
    @Test
    public void backupIsCopiedWholeIntoTheChosenDocument() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = new File(activity.getFilesDir(), "Azruiyoi.azbackup");
        Files.write(source.toPath(), new byte[] {7, 8, 9});
        File document = new File(activity.getCacheDir(), "chosen.azbackup");
        Files.write(document.toPath(), new byte[] {1, 1, 1, 1, 1});

        DartExecutor.Reply saved = new DartExecutor.Reply();
        new PluginTask(activity, Uri.fromFile(document), source, saved, 7).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, saved.value);
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(document.toPath()));

        DartExecutor.Reply failed = new DartExecutor.Reply();
        new PluginTask(activity, Uri.fromFile(document), new File(activity.getFilesDir(), "missing"), failed, 7).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BACKUP_SAVE_FAILED", failed.errorCode);
    }
}
