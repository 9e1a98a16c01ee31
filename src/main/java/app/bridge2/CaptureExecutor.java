package app.bridge2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one worker that collects runtime diagnostics snapshots. closed is the busy flag: it is set
 * while a collection runs, so a second request is answered at once instead of queued.
 */
public final class CaptureExecutor {
    public static final CaptureExecutor DEFAULT = new CaptureExecutor(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "runtime-diagnostics");
        thread.setDaemon(true);
        return thread;
    }));

    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final ExecutorService executor;

    public CaptureExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /** The snapshot given when no collection could run (collector_busy, collector_unavailable). */
    public static Map<String, Object> missingResult(String reason) {
        return errorSnapshot(reason);
    }

    /** A snapshot holding only why nothing was captured. */
    public static Map<String, Object> errorSnapshot(String reason) {
        Map<String, Object> capture = new LinkedHashMap<>();
        capture.put("status", "unavailable");
        capture.put("missingReason", reason);
        capture.put("observedAtMs", System.currentTimeMillis());
        Map<String, Object> snapshot = new LinkedHashMap<>();
        snapshot.put("runtimeCapture", capture);
        return snapshot;
    }
}
