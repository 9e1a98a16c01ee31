package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.InstalledApp;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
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

    /** An update signed like the installed app is handed to the DownloadManager; another signer's is refused. */
    @Test
    public void startDownloadsOnlyAnUpdateSignedLikeTheInstalledApp() throws Exception {
        AppHarness app = new AppHarness();
        Map<String, Object> update = new HashMap<>(Map.of(
                "versionCode", 42, "size", 1024, "sha256", hex(MessageDigest.getInstance("SHA-256").digest(new byte[1024])),
                "packageName", "com.quatetra.azruiyoi", "certificate", hex(MessageDigest.getInstance("SHA-256").digest("cert".getBytes("UTF-8"))),
                "url", "https://updates.example.com/app.apk", "wifiOnly", true));
        assertEquals("identity_mismatch", app.call(CHANNEL, "start", update).errorCode);

        update.put("certificate", InstalledApp.CERTIFICATE_SHA256);
        Map<?, ?> started = (Map<?, ?>) app.call(CHANNEL, "start", update).value;
        assertEquals("downloading", started.get("status"));
        assertEquals(42L, started.get("versionCode"));
        assertEquals(started, app.call(CHANNEL, "status", null).value);
    }

    /**
     * Installing unknown apps is allowed once the user turns it on in Settings; install re-hashes the
     * downloaded file, and a file changed since the download is refused.
     */
    @Test
    public void installRefusesADownloadWhoseBytesNoLongerMatchItsHash() throws Exception {
        AppHarness app = new AppHarness();
        DartExecutor.Reply canInstall = app.call(CHANNEL, "canInstallPackages", null);
        assertEquals("success", canInstall.kind);
        assertEquals(Boolean.FALSE, canInstall.value);
        AndroidSide.grant(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "canInstallPackages", null).value);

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
