package app.automation;

import java.util.List;

/**
 * The process-wide list of launchable packages. Written here only with what CallActionReceiver
 * uses (area I's loadPackages is not here): the list, and a generation bumped, under the
 * INSTANCE lock, each time the list is dropped so that a list built earlier is known stale.
 */
public final class PackageListCache {
    public static final PackageListCache INSTANCE = new PackageListCache();
    public static List cachedPackages;
    public static long generation;

    private PackageListCache() {
    }
}
