package app.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands a verified update to the system installer (runs on the UI thread). feedback becomes
 * "installer_started" when the installer opened, or "install_permission_required" when the user
 * must first allow this app to install packages (the settings page is opened instead); it stays
 * "installer_failed" when neither could start. The latch is counted down in every case.
 */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    public static void install(Activity activity, File apk, CountDownLatch latch, AtomicReference<String> feedback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + activity.getPackageName())));
                feedback.set("install_permission_required");
                return;
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            feedback.set("installer_started");
        } catch (Exception e) {
            feedback.set("installer_failed");
        } finally {
            latch.countDown();
        }
    }
}
