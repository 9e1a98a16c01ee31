package androidx.fragment.app;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;

import kotlin.Pair;

/**
 * Small static helpers the recovered files call under this name: hashCode chain steps, a string
 * builder start, WorkManager enum codes, and the field descriptors of the encoder chains.
 */
public final class D0_2 {

    private D0_2() {
    }

    // One step of a data-class hashCode: (acc + hash of the field) * m.
    public static int i(Object s, int acc, int m) {
        return (acc + s.hashCode()) * m;
    }

    public static int v(int x, int acc, int m) {
        return (acc + x) * m;
    }

    public static int h(long x, int acc, int m) {
        return (acc + Long.hashCode(x)) * m;
    }

    public static StringBuilder n(String a, int x, String b) {
        return new StringBuilder(a).append(x).append(b);
    }

    /*
     * The callers keep WorkManager enums as ints: ordinal + 1, with 0 for none (their fallbacks 1
     * and 2 are NOT_REQUIRED and KEEP). An unknown name throws IllegalArgumentException.
     */
    public static int E(String name) {
        return NetworkType.valueOf(name).ordinal() + 1;
    }

    // Existing-work policy of a one-off task.
    public static int D(String name) {
        return ExistingWorkPolicy.valueOf(name).ordinal() + 1;
    }

    // Existing-work policy of a periodic task.
    public static int C(String name) {
        return ExistingPeriodicWorkPolicy.valueOf(name).ordinal() + 1;
    }

    /*
     * Field descriptors of the encoder chains: each call wraps the inner descriptor with a type
     * (o, p) or a tag number (r, s). Only static initialisers build them, and nothing reads them.
     */
    public static Object o(Class type, Object inner) {
        return new Pair(type, inner);
    }

    public static Object p(Class type, Object inner) {
        return o(type, inner);
    }

    public static Object r(int tag, Object inner) {
        return new Pair(tag, inner);
    }

    public static Object s(int tag, Object inner) {
        return r(tag, inner);
    }

    // Takes the finished descriptor; there is no registry to record it in.
    public static void u(Object descriptor) {
    }
}
