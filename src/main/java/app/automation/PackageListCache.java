package app.automation;

import android.content.Context;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The launchable-apps list, kept until a package change (CallActionReceiver) clears it and bumps
 * generation; a load that a change overtook is returned but not kept.
 */
public final class PackageListCache {
    public static final PackageListCache INSTANCE = new PackageListCache();
    public static List cachedPackages;
    public static int generation;

    private PackageListCache() {
    }

    public List loadPackages(Context context, Function0 loader) {
        int started;
        synchronized (INSTANCE) {
            if (cachedPackages != null) {
                return cachedPackages;
            }
            started = generation;
        }
        List packages = (List) loader.invoke();
        synchronized (INSTANCE) {
            if (started == generation) {
                cachedPackages = packages;
            }
        }
        return packages;
    }
}
