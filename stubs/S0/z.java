// Stand-in for media3's DefaultAudioSink statics under its obfuscated name (S0.z): the lock q,
// the count s of audio tracks still being released and the executor r that releases them
// (TaskRunnable kind 18 shuts it down when the count reaches zero).
package S0;

import java.util.concurrent.ExecutorService;

public final class z {
    public static final Object q = new Object();
    public static int s;
    public static ExecutorService r;

    private z() {}
}
