package app.jobs;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.bridge2.ActivityHolder;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A background job picked by kind. Kind 5 shares an image (image_export "share"): the bytes go to a
 * cache file that the app's FileProvider hands to the share sheet; the reply comes on the UI thread.
 */
public final class JobTask implements Runnable {
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final MethodChannel.Result result;
    public final int kind;

    public JobTask(Object owner, Object payload, Object extra, MethodChannel.Result result, int kind) {
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5: {
                Activity activity = ((ActivityHolder) this.owner).activity;
                byte[] bytes = (byte[]) this.payload;
                String title = (String) this.extra;
                MethodChannel.Result reply = this.result;
                try {
                    // Only the header is read: bytes that are no image are refused.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                    String mimeType = bounds.outMimeType;
                    if (mimeType == null) throw new IllegalArgumentException("invalid image");
                    String extension = mimeType.substring(mimeType.indexOf('/') + 1);
                    File directory = new File(activity.getCacheDir(), "image_share");
                    // Earlier shares are dropped; one shared file is kept at a time.
                    File[] old = directory.listFiles();
                    if (old != null) {
                        for (File file : old) file.delete();
                    }
                    if (!directory.isDirectory() && !directory.mkdirs()) throw new IllegalStateException("no share directory");
                    File file = new File(directory, "Azruiyoi-" + System.currentTimeMillis() + "." + extension);
                    try (FileOutputStream output = new FileOutputStream(file)) {
                        output.write(bytes);
                    }
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType(mimeType);
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    send.setClipData(ClipData.newRawUri(title, uri));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(send, title);
                    activity.runOnUiThread(() -> {
                        try {
                            activity.startActivity(chooser);
                            reply.success(Boolean.TRUE);
                        } catch (Exception e) {
                            reply.error("SHARE_FAILED", e.getMessage(), null);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(() -> reply.error("SHARE_FAILED", e.getMessage(), null));
                }
                return;
            }
            default:
                throw new IllegalStateException("JobTask kind " + this.kind);
        }
    }
}
