package app.download;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Native side of the downloads channel (ChannelHandler's else branch). "cancel" bumps the
 * generation and cancels the running download; "mobile" and "storage" are answered at once; every
 * other method runs as a download task (io.flutter.embedding.android.e_2 kind 2) on the single
 * executor, one after another.
 */
public final class DownloadPlugin {
    public final Context context;
    /** A queued task carries the value from when it was queued and stops once the two differ. */
    public final AtomicInteger generation = new AtomicInteger();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Set by the running download, null between downloads. */
    public volatile CancellationSignal activeJob;

    public DownloadPlugin(Context context) {
        this.context = context;
    }
}
