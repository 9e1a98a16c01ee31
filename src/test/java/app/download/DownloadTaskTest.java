package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.android.e_2;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static DartExecutor.Reply download(DownloadPlugin plugin, int generation, String url, String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("path", path);
        DartExecutor.Reply reply = new DartExecutor.Reply();
        new e_2(new MethodCall("download", args), plugin, generation, reply, 2).run();
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void downloadCopiesIntoAppStorageAndStopsOnCancelOrForeignPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadPlugin plugin = new DownloadPlugin(context);
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File source = File.createTempFile("model", ".bin");
        Files.write(source.toPath(), data);
        String url = source.toURI().toString();
        File target = new File(context.getFilesDir(), "models/model.bin");

        DartExecutor.Reply done = download(plugin, 0, url, target.getPath());
        assertEquals("success", done.kind);
        assertEquals(100000L, ((Map<?, ?>) done.value).get("bytes"));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        // A cancel since queueing (the generation moved on) stops the task and leaves no file.
        File cancelledTarget = new File(context.getFilesDir(), "models/other.bin");
        plugin.generation.incrementAndGet();
        DartExecutor.Reply cancelled = download(plugin, 0, url, cancelledTarget.getPath());
        assertEquals("DOWNLOAD_CANCELLED", cancelled.errorCode);
        assertFalse(cancelledTarget.exists());
        assertFalse(new File(cancelledTarget.getPath() + ".part").exists());

        File outside = new File(context.getCacheDir(), "../../escape.bin");
        assertEquals("DOWNLOAD_INVALID", download(plugin, 1, url, outside.getPath()).errorCode);

        DartExecutor.Reply other = new DartExecutor.Reply();
        new e_2(new MethodCall("pause", null), plugin, 1, other, 2).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notImplemented", other.kind);
    }
}
