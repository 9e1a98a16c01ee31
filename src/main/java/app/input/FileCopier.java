/*
 * Copies an input stream into a file in 64 KiB chunks, guarding disk space and checking that the
 * whole source arrived. Free space from reserveBytes is checked before the file is opened and
 * again before each chunk. The byte total is compared with declaredSize, and the file is synced
 * before both streams are closed. Open, read, write and sync failures become DecodeException with
 * "storage_unavailable" or "source_unreadable". On any Exception the output file is deleted and
 * the error is rethrown unchanged.
 */
package app.input;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.bridge2.DecodeException;
import storage.ByteCountSupplier;
import kotlin.io.CloseableKt;

public abstract class FileCopier {
    public static final void copyStreamToFile(InputStream input, File output, long declaredSize, ByteCountSupplier reserveBytes) throws IOException {
        try {
            try {
                // At least 2 MiB must stay free beyond the expected size.
                if (((Number) reserveBytes.get()).longValue() < (declaredSize < 0L ? 0L : declaredSize) + 2097152L) {
                    throw new DecodeException("storage_unavailable");
                }

                FileOutputStream out;
                try {
                    out = new FileOutputStream(output);
                } catch (IOException ex) {
                    throw new DecodeException("storage_unavailable");
                }

                try {
                    byte[] buffer = new byte[65536];
                    long copied = 0L;

                    while (true) {
                        int read;
                        try {
                            // Reads that return 0 are retried, so only a negative result ends the
                            // loop.
                            do {
                                read = input.read(buffer);
                            } while (read == 0);
                        } catch (IOException ex) {
                            throw new DecodeException("source_unreadable");
                        }

                        if (read < 0) {
                            break;
                        }

                        // Each chunk needs 2 MiB plus its own length, so a full 65536-byte read
                        // needs 2162688 bytes.
                        if ((((Number) reserveBytes.get()).longValue()) < 2097152L + (long) read) {
                            throw new DecodeException("storage_unavailable");
                        }

                        try {
                            out.write(buffer, 0, read);
                            copied += (long) read;
                        } catch (IOException ex) {
                            throw new DecodeException("storage_unavailable");
                        }
                    }

                    // An empty source always fails, while a negative declaredSize skips only the
                    // length comparison.
                    if (copied == 0L || declaredSize >= 0L && copied != declaredSize) {
                        throw new DecodeException("source_unreadable");
                    }

                    try {
                        // Forces the written bytes to the device before the stream is closed.
                        out.getFD().sync();
                    } catch (IOException ex) {
                        throw new DecodeException("storage_unavailable");
                    }
                } catch (Throwable ex) {
                    // closeFinally closes the file stream and adds any close failure to ex, then
                    // ex propagates.
                    CloseableKt.closeFinally(out, ex);
                    throw ex;
                }

                out.close();
            } catch (Throwable ex) {
                CloseableKt.closeFinally(input, ex);
                throw ex;
            }

            input.close();
        } catch (Exception ex) {
            // Deletes the partial file on any Exception. Errors skip this catch and leave the file
            // in place.
            output.delete();
            throw FileCopier.<RuntimeException>rethrow(ex);
        }
    }

    // Rethrows any exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without being declared or wrapped. The
        // RuntimeException return type only allows callers to write throw before the call.
        throw (T) thrown;
    }
}
