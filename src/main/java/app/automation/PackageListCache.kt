package app.automation

import android.content.Context
import android.content.Intent

/**
 * The launchable apps ({packageName, label}, sorted by label), read once from the package manager
 * and kept until a package change clears [cachedPackages] (CallActionReceiver kind 1).
 */
object PackageListCache {
    @JvmField
    var cachedPackages: List<Map<String, Any?>>? = null

    /** `onLoaded` is told nothing: the list is returned to the caller. */
    fun loadPackages(context: Context, onLoaded: Any?): List<Map<String, Any?>> {
        synchronized(this) { cachedPackages?.let { return it } }
        val manager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val apps = manager.queryIntentActivities(intent, 0)
            .map { it.activityInfo }
            .filter { it.packageName != context.packageName }
            .distinctBy { it.packageName }
            .map { info ->
                mapOf<String, Any?>(
                    "packageName" to info.packageName,
                    "label" to info.loadLabel(manager).toString(),
                )
            }
            .sortedBy { it["label"] as String }
        synchronized(this) { cachedPackages = apps }
        return apps
    }
}
