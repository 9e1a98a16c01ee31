package io.flutter.embedding.android;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import app.download.DownloadPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A project class under the name ChannelHandler uses (not part of the Flutter engine): the
 * downloads channel's task, kind 2. "download"{url, path} copies the url into path, which must lie
 * under files/ or app_flutter, through path + ".part", and replies {path, bytes}. A cancel (the
 * plugin's generation moving on) stops it with DOWNLOAD_CANCELLED and drops the partial file. Any
 * other method is not implemented. Replies go to the main thread.
 */
public final class e_2 implements Runnable {
    public final MethodCall call;
    public final DownloadPlugin plugin;
    public final int generation;
    public final MethodChannel.Result result;
    public final int kind;

    public e_2(MethodCall call, DownloadPlugin plugin, int generation, MethodChannel.Result result, int kind) {
        this.call = call;
        this.plugin = plugin;
        this.generation = generation;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        if (!"download".equals(call.method)) {
            main.post(result::notImplemented);
            return;
        }
        String url = call.argument("url");
        String path = call.argument("path");
        File target = null;
        File part = null;
        CancellationSignal signal = new CancellationSignal();
        try {
            if (url == null || path == null) {
                throw new IllegalArgumentException("url and path are required");
            }
            target = new File(path).getCanonicalFile();
            if (!isUnder(target, plugin.context.getFilesDir()) && !isUnder(target, plugin.context.getDir("flutter", 0))) {
                throw new IllegalArgumentException("path outside the app's storage");
            }
            part = new File(target.getPath() + ".part");
            plugin.activeJob = signal;
            if (plugin.generation.get() != generation) {
                throw new InterruptedException("download cancelled");
            }
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            // A cancel disconnects, so a read blocked on the network ends at once.
            signal.setOnCancelListener(() -> {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            });
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            target.getParentFile().mkdirs();
            long bytes = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (plugin.generation.get() != generation) {
                        throw new InterruptedException("download cancelled");
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                }
            }
            if (plugin.generation.get() != generation) {
                throw new InterruptedException("download cancelled");
            }
            if (!part.renameTo(target)) {
                throw new java.io.IOException("cannot move the download to " + target);
            }
            Map<String, Object> reply = new HashMap<>();
            reply.put("path", target.getPath());
            reply.put("bytes", bytes);
            main.post(() -> result.success(reply));
        } catch (Exception e) {
            if (part != null) {
                part.delete();
            }
            boolean cancelled = e instanceof InterruptedException || plugin.generation.get() != generation;
            String code = cancelled ? "DOWNLOAD_CANCELLED" : (e instanceof IllegalArgumentException ? "DOWNLOAD_INVALID" : "DOWNLOAD_FAILED");
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            main.post(() -> result.error(code, message, null));
        } finally {
            if (plugin.activeJob == signal) {
                plugin.activeJob = null;
            }
        }
    }

    private static boolean isUnder(File file, File root) throws java.io.IOException {
        return file.getPath().startsWith(root.getCanonicalPath() + File.separator);
    }
}
