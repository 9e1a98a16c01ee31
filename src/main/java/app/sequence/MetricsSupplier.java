/*
 * Function0 whose result is picked by type: a constant zero, clock readings, crash-evidence state,
 * process importance, JVM and native heap sizes, PSS memory figures, a translator-class touch, a
 * new counter, or a constant supplier. Each invoke reads fresh values, so repeated calls may
 * differ.
 */
package app.sequence;

import app.bridge2.CrashEvidence;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.SystemClock;

import app.translation.OfflineTranslator;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import unnamed.CounterMetric;

import app.supply.ConstantSupplier;

import java.util.concurrent.ScheduledExecutorService;

import kotlin.jvm.functions.Function0;

public final class MetricsSupplier implements Function0 {

    public final int type;

    public MetricsSupplier(int i) {
        this.type = i;
    }

    /** The name FrameQueue reads its clock by. */
    public final Object get() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return 0L;
            case 1:
                // Uptime milliseconds times one million gives nanoseconds: 1500 ms becomes
                // 1500000000.
                return Long.valueOf(SystemClock.uptimeMillis() * 1000000);
            case 2:
                return CrashEvidence.collectingEvidence;
            case 3:
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                // Fills the info with the calling process's own state; only importance is
                // returned.
                ActivityManager.getMyMemoryState(runningAppProcessInfo);
                Integer importance = runningAppProcessInfo.importance;
                return MapsKt.mapOf(new Pair("importance", importance));
            case 4:
                Runtime runtime = Runtime.getRuntime();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                // Used bytes is allocated minus free: 64 MiB allocated and 16 MiB free gives 48
                // MiB used. maxBytes is the heap limit the runtime may grow to.
                return MapsKt.mapOf(new Pair("allocatedBytes", Long.valueOf(totalMemory)), new Pair("freeBytes", Long.valueOf(freeMemory)), new Pair("usedBytes", Long.valueOf(totalMemory - freeMemory)), new Pair("maxBytes", Long.valueOf(runtime.maxMemory())));
            case 5:
                // Native heap figures from the platform's Debug class, in bytes.
                return MapsKt.mapOf(new Pair("allocatedBytes", Long.valueOf(Debug.getNativeHeapAllocatedSize())), new Pair("freeBytes", Long.valueOf(Debug.getNativeHeapFreeSize())), new Pair("sizeBytes", Long.valueOf(Debug.getNativeHeapSize())));
            case 6:
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
                // Total PSS comes from getTotalPss; the native, Dalvik and other figures are the
                // raw fields, all in KiB as the keys say.
                return MapsKt.mapOf(new Pair("totalPssKiB", Integer.valueOf(memoryInfo.getTotalPss())), new Pair("nativePssKiB", memoryInfo.nativePss), new Pair("dalvikPssKiB", memoryInfo.dalvikPss), new Pair("otherPssKiB", memoryInfo.otherPss));
            case 7:
                // Monotonic nanosecond clock cut down to whole milliseconds; types 7 to 10 give
                // the same reading.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 8:
                return Long.valueOf(System.nanoTime() / 1000000);
            case 9:
                return Long.valueOf(System.nanoTime() / 1000000);
            case 10:
                return Long.valueOf(System.nanoTime() / 1000000);
            case 11:
                // reading the field makes sure the translator class is initialised
                ScheduledExecutorService watchdog = OfflineTranslator.watchdog;
                return Boolean.FALSE;
            case 12:
                return new CounterMetric();
            default:
                return new ConstantSupplier(1);
        }
    }
}
