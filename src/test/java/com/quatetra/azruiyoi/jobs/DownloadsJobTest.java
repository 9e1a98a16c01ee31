package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** J55: after the activity is recreated mid-download, cancel still stops the running download (loopback server). */
    @Test
    public void cancelAfterRecreationStopsTheRunningDownload() throws Exception {
        CountDownLatch sending = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/model.bin", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            sending.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        try {
            AppHarness app = new AppHarness();
            Map<String, Object> args = new HashMap<>();
            args.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/model.bin");
            args.put("path", new File(app.activity.getFilesDir(), "model.bin").getPath());
            DartExecutor.Reply running = app.dart.dartCall(CHANNEL, "download", args);
            assertTrue(sending.await(5, TimeUnit.SECONDS));
            app.controller.recreate();
            app.call(CHANNEL, "cancel", null);
            release.countDown();
            for (long end = System.currentTimeMillis() + 5_000; !running.done && System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(String.valueOf(running), "DOWNLOAD_CANCELLED", running.errorCode);
        } finally {
            release.countDown();
            server.stop(0);
        }
    }
}
