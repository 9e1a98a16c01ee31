/*
 * Starts the system camera so that it saves a photo into a new cache file. photoFile and
 * pendingResult stay on the instance until a result arrives, while the static cameraInProgress
 * flag is shared by all instances.
 */
package app.bridge2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.callbacks.NodeFormatter;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class CameraLauncher {
    public static boolean cameraInProgress;
    public final Activity activity;
    public final Function1 fileUriProvider;
    public File photoFile;
    public MethodChannel.Result pendingResult;

    public CameraLauncher(Activity activity) {
        NodeFormatter nodeFormatter = new NodeFormatter(1, activity);
        this.activity = activity;
        this.fileUriProvider = nodeFormatter;
    }

    public final void launch() {
        Activity activity = this.activity;
        // Each launch gets its own file, named by the current time in milliseconds.
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        this.photoFile = file;
        try {
            Uri uri = (Uri) this.fileUriProvider.invoke(file);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", uri);
            // The ClipData, together with the read and write grant flags (3 = 1 | 2), lets the
            // camera app write to the Uri.
            intent.setClipData(ClipData.newRawUri("camera_output", uri));
            intent.addFlags(3);
            activity.startActivityForResult(intent, 4104);
        } catch (Exception e) {
            // pendingResult is cleared before it is answered, so this path gives it at most one
            // reply, and the half-made file is deleted.
            MethodChannel.Result methodResult = this.pendingResult;
            this.pendingResult = null;
            cameraInProgress = false;
            File file2 = this.photoFile;
            if (file2 != null) {
                file2.delete();
            }
            this.photoFile = null;
            if (methodResult != null) {
                methodResult.error("CAMERA_UNAVAILABLE", "未找到可用相机", null);
            }
        }
    }
}
