// Stand-in for androidx.health.connect.client.PermissionController (Health Connect client 1.1.0-alpha07):
// getGrantedPermissions and the permission request contract, the members the app calls.
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract

interface PermissionController {
    suspend fun getGrantedPermissions(): Set<String>

    companion object {
        const val ACTION_REQUEST_HEALTH_PERMISSIONS = "android.health.connect.action.REQUEST_HEALTH_PERMISSIONS"

        /** Asks the provider for the permissions; the answer lists the names and their grant results. */
        @JvmStatic
        fun createRequestPermissionResultContract(providerPackageName: String): ActivityResultContract<Set<String>, Set<String>> =
            object : ActivityResultContract<Set<String>, Set<String>>() {
                override fun createIntent(context: Context, input: Set<String>): Intent =
                    Intent(ACTION_REQUEST_HEALTH_PERMISSIONS)
                        .setPackage(providerPackageName)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, input.toTypedArray())

                override fun parseResult(resultCode: Int, intent: Intent?): Set<String> {
                    val names = intent?.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: return emptySet()
                    val results = intent.getIntArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS) ?: return emptySet()
                    return names.filterIndexed { i, _ -> results.getOrNull(i) == PackageManager.PERMISSION_GRANTED }.toSet()
                }
            }
    }
}
