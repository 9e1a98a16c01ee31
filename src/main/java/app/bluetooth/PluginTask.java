package app.bluetooth;

import android.app.Activity;
import android.net.Uri;
import android.provider.DocumentsContract;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A background task picked by kind; the reply is posted to the UI thread. Kind 7 writes a backup
 * file into the document the user created (backup_document saveBackup, request 4105).
 */
public final class PluginTask implements Runnable {
    public final Activity activity;
    public final Object first;
    public final Object second;
    public final MethodChannel.Result result;
    public final int kind;

    public PluginTask(Activity activity, Object first, Object second, MethodChannel.Result result, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7: {
                Uri document = (Uri) this.first;
                File source = (File) this.second;
                MethodChannel.Result reply = this.result;
                try {
                    // "wt" truncates a document that already holds bytes.
                    try (InputStream input = new FileInputStream(source);
                         OutputStream output = activity.getContentResolver().openOutputStream(document, "wt")) {
                        if (output == null) throw new IllegalStateException("document unavailable");
                        byte[] buffer = new byte[64 * 1024];
                        int count;
                        while ((count = input.read(buffer)) >= 0) {
                            output.write(buffer, 0, count);
                        }
                    }
                    activity.runOnUiThread(() -> reply.success(Boolean.TRUE));
                } catch (Exception e) {
                    // A half-written document is removed, so no broken backup is left behind.
                    try {
                        DocumentsContract.deleteDocument(activity.getContentResolver(), document);
                    } catch (Exception ignored) {
                    }
                    activity.runOnUiThread(() -> reply.error("BACKUP_SAVE_FAILED", "备份保存失败", null));
                }
                return;
            }
            default:
                throw new IllegalStateException("PluginTask kind " + this.kind);
        }
    }
}
