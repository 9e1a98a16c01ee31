/*
 * Runs off the UI thread in one of two modes, set by which constructor is used. Mode 0 deletes
 * image files named by path that sit directly in the app cache directory. Mode 1 copies content
 * URIs into new temp files in that cache directory and caps each file at 20 MiB. Both modes send
 * their reply to the MethodChannel result through runOnUiThread. A failed import deletes every
 * file it created.
 */
package app.bridge2;

import android.app.Activity;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.bluetooth.ResultReplyTask;
import app.channel.TaskRunnable;
import app.constraints.tracker.CallbackTask;

import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ImageImportTask
        implements Runnable {
    /**
     * Mode 0 deletes cached files and mode 1 imports URIs; run() treats any value other than 0 as
     * an import.
     */
    public final int mode;
    public final ActivityState importRequest;
    public final MethodChannel.Result callback;
    public final List uris;

    /**
     * Taking the list first selects import mode, whose list must hold Uri objects.
     */
    public ImageImportTask(List list, ActivityState activityState, MethodChannel.Result methodResult) {
        this.mode = 1;
        this.uris = list;
        this.importRequest = activityState;
        this.callback = methodResult;
    }

    /**
     * Taking the state first selects delete mode, whose list must hold path strings.
     */
    public ImageImportTask(ActivityState activityState, List list, MethodChannel.Result methodResult) {
        this.mode = 0;
        this.importRequest = activityState;
        this.uris = list;
        this.callback = methodResult;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Activity activity = this.importRequest.activity;
                File cacheDir;
                try {
                    // The canonical form lets the parent comparison below match even when the
                    // cache path goes through symlinks or "..".
                    cacheDir = activity.getCacheDir().getCanonicalFile();
                }
                catch (IOException exception) {
                    // An unreadable cache directory ends the task with the IOException, and the
                    // callback is never answered.
                    throw ImageImportTask.<RuntimeException>rethrow(exception);
                }
                // Only the first 30 paths are processed and the rest are ignored.
                for (String path : (List<String>) CollectionsKt.take(this.uris, 30)) {
                    try {
                        // Canonicalizing the target makes "cache/sub/../x" count as directly
                        // inside the cache, and makes paths that escape it fail the check.
                        File file = new File(path).getCanonicalFile();
                        // Only files created by this app directly inside the cache directory are deleted
                        if (Intrinsics.areEqual(file.getParentFile(), cacheDir)) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            if (!StringsKt.startsWith(name, "board_image_", false)) {
                                String name2 = file.getName();
                                Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                                // For example "camera_12.jpg" matches, but "camera_.jpg" and
                                // "camera_12.png" do not and are skipped.
                                Pattern pattern = Pattern.compile("camera_[0-9]+\\.jpg");
                                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                                if (!pattern.matcher(name2).matches()) {
                                    continue;
                                }
                            }
                            // The delete result and any per-file exception are ignored, so one bad
                            // path does not stop the rest.
                            file.delete();
                        }
                    }
                    catch (Exception exception) {
                    }
                }
                activity.runOnUiThread(new ResultReplyTask(this.callback, 5));
                return;
            }
            default: {
                List list = this.uris;
                ActivityState importRequest = this.importRequest;
                Activity activity = importRequest.activity;
                MethodChannel.Result methodResult = this.callback;
                ArrayList<File> files = new ArrayList<>();
                try {
                    for (Object object : list) {
                        Uri uri = (Uri) object;
                        String type = activity.getContentResolver().getType(uri);
                        // A type of "image/png" gives "png", and an unknown or null type falls
                        // back to "img".
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                        if (extension == null) {
                            extension = "img";
                        }
                        File file = File.createTempFile("board_image_", "." + extension, activity.getCacheDir());
                        Intrinsics.checkNotNull(file);
                        // Recorded before copying, so a failure partway through still deletes the
                        // partly written file.
                        files.add(file);
                        InputStream input = activity.getContentResolver().openInputStream(uri);
                        try {
                            if (input == null) {
                                // A provider that returns no stream fails the whole import.
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            FileOutputStream output = new FileOutputStream(file);
                            try {
                                long total = 0L;
                                byte[] byArray = new byte[8192];
                                int read;
                                while ((read = input.read(byArray)) >= 0) {
                                    total += (long) read;
                                    // Each imported image is limited to 20 MiB
                                    if (total > 20971520L) {
                                        // The limit is 20 x 1024 x 1024 bytes, checked as the
                                        // bytes arrive, so a file one byte over fails once it
                                        // passes the limit.
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    output.write(byArray, 0, read);
                                }
                            }
                            catch (Throwable throwable) {
                                // closeFinally closes the stream and keeps any close error as
                                // suppressed on the original throwable.
                                CloseableKt.closeFinally(output, throwable);
                                throw throwable;
                            }
                            output.close();
                        }
                        catch (Throwable throwable) {
                            CloseableKt.closeFinally(input, throwable);
                            throw throwable;
                        }
                        input.close();
                    }
                    // Reached only when every URI was copied, and passes the whole list of files
                    // to the reply task.
                    activity.runOnUiThread(new TaskRunnable(importRequest, methodResult, files, 11));
                }
                catch (Exception exception) {
                    // Deletes the files that were copied fully too, so a failed import leaves no
                    // files behind.
                    int size = files.size();
                    for (int i = 0; i < size; i++) {
                        files.get(i).delete();
                    }
                    activity.runOnUiThread(new CallbackTask(importRequest, 24, methodResult));
                }
            }
        }
    }

    // Rethrows a checked exception unchanged from a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the cast is unchecked, the original checked exception is thrown unwrapped, and
        // the declared return type lets callers write "throw".
        throw (T) thrown;
    }
}
