/*
 * Reads a SharedMemory from a Parcel, maps it read-only, copies the whole mapping into a byte
 * array and returns what continuation.a gives for that array. The region is closed through
 * ResourceCloser on both paths, with the original throwable passed on failure, and any throwable,
 * checked or not, escapes unchanged through sneakyThrow.
 */
package app.chain;

import android.os.Parcel;
import android.os.SharedMemory;

import java.nio.ByteBuffer;
import kotlin.jvm.functions.Function1;

public abstract class SharedMemoryReader {
    public static Object readSharedMemory(Parcel parcel, Function1 continuation) {
        try {
            SharedMemory shm = SharedMemory.CREATOR.createFromParcel(parcel);
            Object result;
            try {
                ByteBuffer buf = shm.mapReadOnly();

                byte[] bytes = new byte[buf.remaining()];
                buf.get(bytes);

                result = continuation.invoke(bytes);
            } catch (Throwable t) {
                try {
                    throw t;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(shm, t);
                }
            }
            kotlin.io.CloseableKt.closeFinally(shm, null);
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
