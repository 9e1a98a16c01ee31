package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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

    /** A download lands at the path Dart names under files/, with its size; no network (file: URL). */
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

    /** After the activity is recreated mid-download, cancel still stops the running download (loopback server). */
    @Test
    public void cancelAfterRecreationStopsTheRunningDownload() throws Exception {
        CountDownLatch sending = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The file streams on until the app hangs up.
        server.createContext("/model.bin", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                for (;;) {
                    body.write(new byte[1024]);
                    body.flush();
                    sending.countDown();
                    Thread.sleep(5);
                }
            } catch (IOException | InterruptedException ignored) {
            }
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
            // The download's own reply comes after the cancel's.
            for (int i = 0; i < 100 && !running.done; i++) DartSide.waitFor(50);
            assertEquals(String.valueOf(running), "DOWNLOAD_CANCELLED", running.errorCode);
        } finally {
            server.stop(0);
        }
    }
}
