package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/downloads";

    /** J55: a download lands at the path Dart names under files/, with its size; no network (file: URL). */
    @Test
    public void downloadCopiesTheSourceIntoAppStorage() throws Exception {
        AppHarness app = new AppHarness();
        byte[] payload = new byte[70_000];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 31);
        File source = new File(app.activity.getCacheDir(), "source.bin");
        Files.write(source.toPath(), payload);
        File target = new File(app.activity.getFilesDir(), "downloads/model.bin");

        Map<String, Object> args = new HashMap<>();
        args.put("url", source.toURI().toString());
        args.put("path", target.getPath());
        DartExecutor.Reply reply = app.call(CHANNEL, "download", args);

        assertEquals("success", reply.kind);
        Map<?, ?> value = (Map<?, ?>) reply.value;
        assertEquals(target.getCanonicalPath(), value.get("path"));
        assertEquals(70_000L, ((Number) value.get("bytes")).longValue());
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + ".part").exists());

        // A path outside the app's storage is refused before anything is fetched.
        args.put("path", new File(app.activity.getCacheDir(), "elsewhere.bin").getPath());
        DartExecutor.Reply refused = app.call(CHANNEL, "download", args);
        assertEquals("error", refused.kind);
        assertEquals("DOWNLOAD_INVALID", refused.errorCode);
    }
}
