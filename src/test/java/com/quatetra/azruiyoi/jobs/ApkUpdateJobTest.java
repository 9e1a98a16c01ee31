package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/apk_update";

    @Before
    public void freshEngine() {
        FreshProcess.start();
    }

    @Test
    public void updateStatusAndNetworkAnswerOnTheUpdateChannel() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply network = app.call(CHANNEL, "network", null);
        assertEquals("success", network.kind);
        assertEquals(Boolean.FALSE, ((Map<?, ?>) network.value).get("connected"));
        DartExecutor.Reply status = app.call(CHANNEL, "status", null);
        assertEquals("success", status.kind);
        assertEquals("idle", ((Map<?, ?>) status.value).get("status"));
    }

    /** J2: install re-hashes the downloaded file; a file changed since the download is refused. */
    @Test
    public void installRefusesADownloadWhoseBytesNoLongerMatchItsHash() throws Exception {
        AppHarness app = new AppHarness();
        DartExecutor.Reply canInstall = app.call(CHANNEL, "canInstallPackages", null);
        assertEquals("success", canInstall.kind);
        assertEquals(Boolean.FALSE, canInstall.value);

        byte[] published = "the published update".getBytes("UTF-8");
        byte[] tampered = "the tampered update!".getBytes("UTF-8");
        assertEquals(published.length, tampered.length);
        String sha256 = hex(MessageDigest.getInstance("SHA-256").digest(published));
        String certificate = hex(MessageDigest.getInstance("SHA-256").digest("cert".getBytes("UTF-8")));
        JSONObject target = new JSONObject()
                .put("versionCode", 42L).put("size", (long) published.length).put("sha256", sha256)
                .put("packageName", "com.quatetra.azruiyoi").put("certificate", certificate)
                .put("url", "https://updates.example.com/app.apk");
        Context context = app.activity.getApplicationContext();
        context.getSharedPreferences("apk_update_download", Context.MODE_PRIVATE).edit()
                .putString("target", target.toString()).putBoolean("verified", true).commit();
        write(new File(new File(context.getCacheDir(), "apk-updates"), "update-42-" + sha256 + ".apk"), tampered);

        DartExecutor.Reply other = app.call(CHANNEL, "install", Map.of("versionCode", 41));
        assertEquals("error", other.kind);
        assertEquals("identity_mismatch", other.errorCode);

        DartExecutor.Reply install = app.call(CHANNEL, "install", Map.of("versionCode", 42));
        assertTrue(install.done);
        assertEquals("error", install.kind);
        assertEquals("verification_failed", install.errorCode);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }
}
