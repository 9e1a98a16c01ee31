/*
 * Manages the download, checking and install hand-off of an app update archive, keeping its
 * progress in a private preferences file so it survives restarts. startDownload checks the release
 * against the installed package, hands the file to the system DownloadManager and records the
 * download id and release metadata. status() turns that record and the DownloadManager row into a
 * status map. The first time it sees a finished download it copies the file into cache and checks
 * it, then sets a "verified" flag. installDownloaded hashes and checks the cached archive again
 * before passing it to ApkInstaller on the UI thread and waiting for its answer.
 */
package app.bridge2

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import app.concurrent.NamedThreadFactory
import io.flutter.plugin.common.MethodChannel
import app.input.StreamCopier
import com.quatetra.azruiyoi.MainActivity
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern

class ApkUpdater(@JvmField val activity: MainActivity) {
    companion object {
        /**
         * A single worker thread runs the channel's calls one at a time, so the non-volatile stage
         * field and the multi-step preference edits are never used by two calls at once.
         */
        @JvmField
        val DOWNLOAD_EXECUTOR = Executors.newSingleThreadExecutor(NamedThreadFactory(1))
        /**
         * Every error string this updater can report: the RecoveryErrors set plus the codes
         * specific to updates.
         */
        @JvmField
        val ERROR_CODES = RecoveryErrors.ERROR_CODES + setOf(
            "metadata_invalid",
            "identity_mismatch",
            "storage_full",
            "storage_unavailable",
            "state_unavailable",
            "download_missing", "download_failed", "verification_failed",
            "waiting_wifi", "waiting_network", "installer_failed"
        )
        /**
         * API 28 and later gives the full 64-bit longVersionCode; older releases only have the int
         * versionCode, which is widened to a Long.
         */
        private fun versionCodeOf(packageInfo: PackageInfo): Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }

        /**
         * Hashes each signer certificate with SHA-256 and returns lowercase hex strings. Throws
         * "signature_unavailable" when the package info has no signers, so a package without
         * signature data can never count as a match.
         */
        private fun certificateHashes(packageInfo: PackageInfo): Set<String> {
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }
            if (signatures.isNullOrEmpty()) error("signature_unavailable")
            return signatures.map { signature ->
                MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).hex()
            }.toSet()
        }

        /**
         * Any missing key or wrong type, such as a String where a Number is expected, ends in the
         * catch block and is reported only as "metadata_invalid".
         */
        @JvmStatic
        fun parseReleaseInfo(raw: Map<String, Any?>): ApkUpdateTarget = try {
            ApkUpdateTarget(
                (raw["versionCode"] as Number).toLong(),
                (raw["size"] as Number).toLong(),
                raw["sha256"] as String,
                raw["packageName"] as String,
                raw["certificate"] as String,
                raw["url"] as String
            )
        } catch (_: Exception) {
            error("metadata_invalid")
        }

        /**
         * Writes each byte as two lowercase hex digits, so a byte of -1 becomes "ff" and a 32-byte
         * SHA-256 digest becomes 64 characters, the form checked by the pattern in
         * clearStaleDownload.
         */
        private fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }

        /** The executor the apk_update channel runs its calls on (ChannelHandler kind 3). */
        val executor get() = DOWNLOAD_EXECUTOR
    }

    /**
     * The application context is kept because this object can outlive the activity's own context.
     */
    @JvmField val context: Context = activity.applicationContext
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    @JvmField val prefs = context.getSharedPreferences("apk_update_download", Context.MODE_PRIVATE)
    var channel: MethodChannel? = null
    @JvmField
    @Volatile var stopped = false
    /**
     * Holds the last step finalizeDownload reached, so a failure that is not a
     * VerificationException can still say where checking stopped.
     */
    private var stage = "source_open"

    /**
     * Cancels the recorded DownloadManager entry, deletes any archive files named after the stored
     * release, then wipes all saved state, including the verified flag.
     */
    fun clearStaleDownload() {
        val downloadId = prefs.getLong("id", -1L)
        if (downloadId >= 0L) downloadManager.remove(downloadId)
        val stored = prefs.getString("target", null)
        if (stored != null) {
            try {
                val raw = JSONObject(stored)
                val version = raw.getLong("versionCode")
                val digest = raw.getString("sha256")
                // File names are built only from a 64-digit lowercase hex digest and a positive
                // version, so a damaged record cannot point the deletes at some other path.
                if (Pattern.compile("[0-9a-f]{64}").matcher(digest).matches() && version > 0L) {
                    File(externalUpdateDir(), "update-$version-$digest.apk").delete()
                    File(cacheUpdateDir(), "update-$version-$digest.apk").delete()
                    File(cacheUpdateDir(), "update-$version-$digest.apk.partial").delete()
                }
            } catch (_: Exception) {
                // Leftover files are removed on a best-effort basis.
            }
        }
        // commit() writes synchronously, so the cleared state is on disk before a new download is
        // recorded.
        prefs.edit().clear().commit()
    }

    private fun externalUpdateDir(): File = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: error("storage_unavailable"), "apk-updates")
    private fun cacheUpdateDir(): File = File(context.cacheDir, "apk-updates")

    /**
     * Rebuilds the stored release through parseReleaseInfo. JSON numbers come back as Int or Long,
     * which pass the Number casts. An unreadable record clears all state and is treated as no
     * download.
     */
    private fun loadTarget(): ApkUpdateTarget? {
        val stored = prefs.getString("target", null) ?: return null
        return try {
            val raw = JSONObject(stored)
            parseReleaseInfo(buildMap {
                for (key in raw.keys().asSequence()) put(key, raw.get(key))
            })
        } catch (_: Exception) {
            clearStaleDownload()
            null
        }
    }

    /**
     * Returns the resulting status map. It reuses an existing download of the same release when
     * possible, and otherwise starts over from an empty state.
     */
    fun startDownload(target: ApkUpdateTarget, wifiOnly: Boolean, automatic: Boolean): Map<String, Any?> {
        val installed = installedPackageInfo()
        // The release must be for this package with a matching certificate and be newer than the
        // installed version, otherwise nothing is downloaded.
        if (!target.isNewerThan(context.packageName, versionCodeOf(installed), certificateHashes(installed))) error("identity_mismatch")
        if (automatic && !wifiOnly) throw IllegalArgumentException("metadata_invalid")
        val existing = loadTarget()
        if (existing?.describe() == target.describe()) {
            val current = status()
            val currentWifiOnly = prefs.getBoolean("wifi_only", true)
            // True unless the new request would allow metered networks that the stored download
            // was barred from. For example, a stored Wi-Fi-only download followed by a request
            // with wifiOnly=false gives false, so the download is enqueued again with the wider
            // setting.
            val downloadPermissionUnchanged = (wifiOnly || !currentWifiOnly)
            val status = current["status"].toString()
            // Only these cases keep the existing download: a finished one, an active one whose
            // network rule is not widened, or a paused one resumed by an automatic request whose
            // network rule is not widened.
            if (status == "ready" || (status in setOf("pending", "downloading") && downloadPermissionUnchanged) || (status == "paused" && automatic && downloadPermissionUnchanged)) {
                // The automatic flag stays set only if both the stored download and this call are
                // automatic, so one manual request turns it off for good.
                val persistedAutomatic = (automatic && prefs.getBoolean("automatic", false))
                if (!prefs.edit().putBoolean("automatic", persistedAutomatic).commit()) error("state_unavailable")
                return current.toMutableMap().apply { put("automatic", persistedAutomatic) }
            }
        }
        clearStaleDownload()
        externalUpdateDir().mkdirs()
        cacheUpdateDir().mkdirs()
        val needed = target.sizeBytes
        // Leaves 32 MiB of headroom. The cache must also fit twice the size. For a 100 MiB
        // archive, the external directory needs at least 132 MiB free and the cache at least 232
        // MiB.
        if (externalUpdateDir().usableSpace - 32L * 1024L * 1024L < needed || cacheUpdateDir().usableSpace - 32L * 1024L * 1024L < needed * 2L) error("storage_full")
        val destination = File(externalUpdateDir(), target.fileName())
        // Removes any leftover file at the path the new download will write to.
        if (destination.exists()) destination.delete()
        val request = DownloadManager.Request(Uri.parse(target.url)).apply {
            setTitle("Azruiyoi 软件更新")
            setDescription("正在下载更新。")
            setMimeType("application/vnd.android.package-archive")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            // Wi-Fi-only downloads are barred from metered networks and limited to Wi-Fi below.
            // Roaming is never allowed.
            setAllowedOverMetered(!wifiOnly)
            setAllowedOverRoaming(false)
            setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "apk-updates/${target.fileName()}")
            if (wifiOnly) setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        }
        val id = downloadManager.enqueue(request)
        val record = mapOf(
            "versionCode" to target.versionCode, "size" to target.sizeBytes,
            "sha256" to target.sha256, "packageName" to target.packageName,
            "certificate" to target.certificate, "url" to target.url
        )
        val persisted = prefs.edit()
            .putLong("id", id)
            .putString("target", JSONObject(record).toString())
            .putBoolean("wifi_only", wifiOnly)
            .putBoolean("automatic", automatic)
            .commit()
        // If the record cannot be saved, the enqueued download is cancelled so no system download
        // is left running without a record.
        if (!persisted) {
            downloadManager.remove(id)
            destination.delete()
            error("state_unavailable")
        }
        return status()
    }

    /**
     * Checks the sources in order: the saved record, the installed version, the verified cache
     * file, and then the DownloadManager row.
     */
    fun status(): Map<String, Any?> {
        val target = loadTarget() ?: return mapOf("status" to "idle")
        // Once the installed version has reached the target, the whole download record is no
        // longer needed and is removed.
        if (versionCodeOf(installedPackageInfo()) >= target.versionCode) {
            clearStaleDownload()
            return mapOf("status" to "installed", "versionCode" to target.versionCode)
        }
        val result = mutableMapOf<String, Any?>(
            "versionCode" to target.versionCode,
            "fingerprint" to target.describe(),
            "total" to target.sizeBytes,
            "automatic" to prefs.getBoolean("automatic", false)
        )
        val distributed = File(cacheUpdateDir(), target.fileName())
        // A verified cache file of the right length answers without querying DownloadManager. Its
        // hash is checked again only at install time.
        if (prefs.getBoolean("verified", false) && distributed.isFile && distributed.length() == target.sizeBytes) {
            result["status"] = "ready"
            result["downloaded"] = target.sizeBytes
            return result
        }
        val downloadId = prefs.getLong("id", -1L)
        // Looks up the stored id. The fallback of -1 matches no row, which is then reported as
        // download_missing.
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (cursor == null || !cursor.moveToFirst()) {
                result["status"] = "failed"
                result["error"] = "download_missing"
                return result
            }
            result["downloaded"] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                DownloadManager.STATUS_PENDING -> {
                    result["status"] = "pending"
                    result["error"] = "waiting_system"
                }
                DownloadManager.STATUS_RUNNING -> {
                    result["status"] = "downloading"
                }
                DownloadManager.STATUS_PAUSED -> {
                    result["status"] = "paused"
                    val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                    result["reason"] = reason
                    result["error"] = when (reason) {
                        DownloadManager.PAUSED_WAITING_TO_RETRY -> "waiting_retry"
                        DownloadManager.PAUSED_WAITING_FOR_NETWORK -> waitingReason()
                        // On a Wi-Fi-only download, a connected metered network is reported as
                        // waiting_metered. All other cases become waiting_mobile_limit.
                        DownloadManager.PAUSED_QUEUED_FOR_WIFI -> if (prefs.getBoolean("wifi_only", true)) {
                            if (networkState()["connected"] == true && networkState()["metered"] == true) "waiting_metered" else "waiting_mobile_limit"
                        } else "waiting_mobile_limit"
                        else -> "paused_system"
                    }
                }
                DownloadManager.STATUS_FAILED -> {
                    result["status"] = "failed"
                    val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                    result["error"] = if (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) "storage_full" else "download_failed"
                }
                // Because the verified flag is set at the end of finalizing, this branch runs only
                // until one call succeeds. After that, the check further up returns "ready"
                // straight away.
                DownloadManager.STATUS_SUCCESSFUL -> try {
                    finalizeDownload(target, downloadId)
                    result["status"] = "ready"
                    result["downloaded"] = target.sizeBytes
                } catch (error: Exception) {
                    // Clears the verified flag so a failed check can never leave a file that
                    // counts as ready.
                    prefs.edit().putBoolean("verified", false).commit()
                    result["status"] = "failed"
                    result["error"] = RecoveryErrors.errorCodeOf(error)
                    result["verification"] = if (error is VerificationException) error.details
                        else mapOf("stage" to stage, "expectedBytes" to target.sizeBytes)
                }
                else -> result["status"] = "downloading"
            }
        }
        return result
    }

    /**
     * Copies the downloaded file into a .partial file in cache. It then checks the archive's
     * package name, version and certificates against the target, and only then renames the file
     * into place and sets the verified flag.
     */
    private fun finalizeDownload(target: ApkUpdateTarget, downloadId: Long) {
        cacheUpdateDir().mkdirs()
        val verified = File(cacheUpdateDir(), target.fileName())
        val working = File(cacheUpdateDir(), target.fileName() + ".partial")
        try {
            stage = "source_open"
            val descriptor = downloadManager.openDownloadedFile(downloadId) ?: error("download_missing")
            ParcelFileDescriptor.AutoCloseInputStream(descriptor).use { stream ->
                stage = "content_copy"
                StreamCopier.copy(target, stream, working)
            }
            stage = "archive_identity"
            val archive = context.packageManager.getPackageArchiveInfo(working.path, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES else PackageManager.GET_SIGNATURES)
                ?: error("archive_unreadable")
            if (!target.matchesExactly(archive.packageName, versionCodeOf(archive), certificateHashes(archive))) error("identity_mismatch")
            stage = "publication"
            if (verified.exists()) verified.delete()
            // The verified name appears only after every check has passed, so status() never sees
            // a half-written file under that name.
            if (!working.renameTo(verified)) error("storage_full")
            if (!prefs.edit().putBoolean("verified", true).commit()) error("state_unavailable")
        } finally {
            // Runs on every path, so a failed copy, check or rename leaves no .partial file
            // behind.
            if (working.exists()) working.delete()
        }
    }

    fun networkState(): Map<String, Any?> {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return mapOf(
            "connected" to (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true),
            "wifi" to (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true),
            "metered" to manager.isActiveNetworkMetered
        )
    }

    /**
     * Offline comes first. A Wi-Fi-only download on a metered network, or on a network that is not
     * Wi-Fi, gets a more specific reason. Anything else is generic.
     */
    private fun waitingReason(): String {
        val network = networkState()
        return when {
            network["connected"] != true -> "waiting_network"
            prefs.getBoolean("wifi_only", true) && network["metered"] == true -> "waiting_metered"
            prefs.getBoolean("wifi_only", true) && network["wifi"] != true -> "waiting_wifi"
            else -> "waiting_network"
        }
    }

    private fun installedPackageInfo(): PackageInfo = context.packageManager.getPackageInfo(
        context.packageName,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
    )

    /**
     * Returns the installer's answer. It re-hashes the whole cache file with SHA-256 in 64 KiB
     * chunks and checks the archive identity and the installed version again right before
     * installing, since the file may have changed since it was verified.
     */
    fun installDownloaded(version: Long): String {
        val target = loadTarget() ?: error("download_missing")
        if (target.versionCode != version) error("identity_mismatch")
        val verified = File(cacheUpdateDir(), target.fileName())
        val verifiedDigest = verified.isFile && verified.length() == target.sizeBytes && MessageDigest.getInstance("SHA-256").let { digest ->
            verified.inputStream().buffered().use { input ->
                val buffer = ByteArray(1024 * 64)
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    digest.update(buffer, 0, count)
                }
            }
            digest.digest().hex() == target.sha256
        }
        if (!verifiedDigest) error("verification_failed")
        val archive = context.packageManager.getPackageArchiveInfo(verified.path, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES else PackageManager.GET_SIGNATURES)
            ?: error("archive_unreadable")
        if (!target.matchesExactly(archive.packageName, versionCodeOf(archive), certificateHashes(archive))) error("identity_mismatch")
        val installed = installedPackageInfo()
        if (!target.isNewerThan(context.packageName, versionCodeOf(installed), certificateHashes(installed))) error("identity_mismatch")
        // The install call is posted to the UI thread while this worker thread waits on the latch.
        val latch = CountDownLatch(1)
        val feedback = AtomicReference("installer_failed")
        activity.runOnUiThread {
            ApkInstaller.install(activity, verified, latch, feedback)
        }
        // Fails if the latch has not been counted down within 5 seconds, or if feedback still
        // holds its starting value.
        if (!latch.await(5, TimeUnit.SECONDS) || feedback.get() == "installer_failed") error("installer_failed")
        return feedback.get()
    }
}
