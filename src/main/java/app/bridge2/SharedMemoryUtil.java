/*
 * Thin static wrappers over Android SharedMemory creation and protection, plus a factory for a
 * DelegateLastClassLoader.
 */
package app.bridge2;

import android.os.SharedMemory;
import android.system.ErrnoException;
import android.system.OsConstants;

import dalvik.system.DelegateLastClassLoader;

public abstract class SharedMemoryUtil {
    /**
     * Every region is named ProtoParcelable. size must be above zero, and ErrnoException signals
     * that the region could not be made.
     */
    public static SharedMemory createSharedMemory(final int size) throws ErrnoException {
        return SharedMemory.create("ProtoParcelable", size);
    }

    /**
     * Protections can only be removed, never added back, so after this call setProtection cannot
     * restore write access.
     */
    public static void setReadOnly(final SharedMemory sharedMemory) {
        sharedMemory.setProtect(OsConstants.PROT_READ);
    }

    public static void setProtection(final SharedMemory sharedMemory, int prot) {
        sharedMemory.setProtect(prot);
    }

    // Loads classes from dexPath before delegating to the parent loader.
    public static DelegateLastClassLoader createClassLoader(
        ClassLoader parent,
        String dexPath
    ) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void noOp() {}
}
