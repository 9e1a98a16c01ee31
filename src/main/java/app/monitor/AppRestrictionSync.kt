/*
 * Keeps the stored per-package restriction rules in line with a requested rule list and reports
 * whether they are stored and enforced. Both suspend methods run under the shared companion Mutex,
 * so a comparison never interleaves with a write. syncRestrictions validates the input and
 * rewrites SharedPreferences only when the parsed rules differ from what loadRestrictions returns.
 * It then gathers evidence from the accessibility service and usage stats and passes everything to
 * buildVerificationReport. restrictionsMatchStored only compares parsed rules with the stored ones
 * and never writes.
 */
package app.monitor

import android.content.Context
import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import app.input.AssistantSourceMapper
import app.input.RuleJsonParser
import restriction.buildVerificationReport
import restriction.isServiceEnabled
import restriction.loadRestrictions
import usage.UsageStatsPlugin
import java.util.UUID

class AppRestrictionSync(@JvmField val context: Context) {

    /**
     * Returns true only if every source parses to a rule whose normalized sources equal those of
     * the stored rule for the same package. A missing or unparsable rule, or no stored rule, makes
     * the result false.
     */
    suspend fun restrictionsMatchStored(sources: List<Map<String, Any>>): Boolean {
        return syncLock.withLock {
            val currentRestrictions = loadRestrictions(context)
            val now = System.currentTimeMillis()
            // An empty list gives false rather than the vacuous true of all(); the early return
            // leaves withLock, which still releases the lock.
            if (sources.isEmpty()) return false
            sources.all { source ->
                val packageName = source["packageName"] as? String
                val rule = RuleJsonParser.parseRule(source, now)
                val current = currentRestrictions[packageName]
                rule != null && current != null &&
                    AssistantSourceMapper.normalizeSources(rule) == AssistantSourceMapper.normalizeSources(current)
            }
        }
    }

    /**
     * The result is either an early validation error map or the verification report plus a
     * diagnostic snapshot.
     */
    suspend fun syncRestrictions(rules: List<Map<String, Any>>): Map<String, Any?> {
        return syncLock.withLock {
            // Any rule naming this app's own package is refused before anything is stored, and the
            // error is marked as not retryable.
            if (rules.any { it["packageName"] == context.packageName }) {
                return mapOf(
                    "status" to "error",
                    "verified" to false,
                    "effect" to "none",
                    "phase" to "validation",
                    "reason" to "Azruiyoi是聊天的地方，不能禁用",
                    "retryable" to false,
                    "observedAt" to System.currentTimeMillis()
                )
            }
            if (rules.any { rule ->
                    val sources = rule["sources"] as? List<*> ?: return@any false
                    sources.any { item ->
                        if (item !is Map<*, *>) return@any false
                        val message = item["message"] ?: return@any false
                        message !is String ||
                            message.replace(Regex("[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f\\x7f]"), " ").trim().isEmpty()
                    }
                }) {
                return mapOf(
                    "status" to "error",
                    "verified" to false,
                    "effect" to "none",
                    "phase" to "validation",
                    "reason" to "禁用留言需要有效文字",
                    "retryable" to true,
                    "nextStep" to "修改留言后再调用",
                    "observedAt" to System.currentTimeMillis()
                )
            }
            val now = System.currentTimeMillis()
            // Entries that have no string packageName, fail to parse, are blank or name this app
            // are dropped silently. toMap keeps the last rule for a duplicated package.
            val newRestrictions = rules
                .mapNotNull { map ->
                    val packageName = map["packageName"] as? String ?: return@mapNotNull null
                    val rule = RuleJsonParser.parseRule(map, now) ?: return@mapNotNull null
                    if (packageName.isBlank() || packageName == context.packageName) null else packageName to rule
                }
                .toMap()
            val previousRestrictions = loadRestrictions(context)
            // If the stored rules already equal the new ones, nothing is written and storage
            // counts as committed.
            var storageCommitted = previousRestrictions == newRestrictions
            if (!storageCommitted) {
                val prefs = context.getSharedPreferences("asone_app_restrictions", Context.MODE_PRIVATE)
                // Clearing first makes the stored set exactly newRestrictions, so unlisted
                // packages are removed. commit() writes synchronously and its Boolean becomes
                // storageCommitted.
                val editor = prefs.edit().clear()
                newRestrictions.forEach { (packageName, rule) ->
                    editor.putString(packageName, JSONObject(rule.toMap()).apply {
                        put("assistantIds", JSONArray(rule.assistantIds))
                        put("assistantNames", JSONArray(rule.assistantNames))
                    }.toString())
                }
                storageCommitted = editor.commit()
            }
            // Comparing with true treats a null result as disabled.
            val serviceEnabled = isServiceEnabled(context) == true
            val service = AppRestrictionAccessibilityService.instance
            val usageStats = UsageStatsPlugin(context)
            val usageStatsGranted = usageStats.hasUsageStatsPermission()
            val enforcementActive = serviceEnabled && service != null
            runCatching {
                // The revision is bumped only while diagnostics are enabled; the block's value is
                // discarded and any exception is swallowed.
                synchronized(RestrictionDiagnostics.state) {
                    if (RestrictionDiagnostics.state.enabled) RestrictionDiagnostics.state.revision++
                    RestrictionDiagnostics.state.revision
                }
            }
            // With no restrictions, a connected service is reset, and a failed reset is replaced
            // by a fixed overlay_remove status. With restrictions and active enforcement, the
            // windows are queried instead. Otherwise there is no evidence.
            val serviceEvidence: ServiceStatus? = if (service != null && newRestrictions.isEmpty()) {
                runCatching { service.reset() }
                    .getOrElse { ServiceStatus("overlay_remove", true, true) }
            } else if (enforcementActive) {
                // enforcementActive implies service is non-null here.
                runCatching { service!!.queryWindows() }
                    .getOrElse { ServiceStatus("window_query", false, false) }
            } else {
                null
            }
            // Ask the service to confirm enforcement only when no restricted window was reported
            val enforcementConfirmed = if (newRestrictions.isNotEmpty()) {
                // Evidence that is already confirmed is enough. Evidence that is unconfirmed with
                // zero windows falls back to verifyEnforcement, but only when enforcement is
                // active and usage stats are granted.
                if (serviceEvidence != null && serviceEvidence.confirmed) {
                    true
                } else if (serviceEvidence != null && !serviceEvidence.confirmed && enforcementActive &&
                    usageStatsGranted && serviceEvidence.windowCount == 0
                ) {
                    runCatching { service!!.verifyEnforcement() }.getOrDefault(false)
                } else {
                    false
                }
            } else {
                true
            }
            // null means not yet observed; with no restrictions there is nothing to enforce, so it
            // starts as true.
            var expectedEnforcementVerified: Boolean? = if (newRestrictions.isEmpty()) true else null
            if (newRestrictions.isNotEmpty() && usageStatsGranted && enforcementActive && enforcementConfirmed) {
                // Sample the foreground app a few times to see whether a restricted app is still showing
                repeat(8) {
                    val foregroundPackage = runCatching {
                        usageStats.queryForegroundApp()["packageName"] as? String
                    }.getOrNull()
                    // Each non-blank sample overwrites the verdict: false if the foreground app
                    // has a rule active at that moment, otherwise true.
                    if (foregroundPackage != null && !foregroundPackage.isBlank()) {
                        val rule = newRestrictions[foregroundPackage]
                        expectedEnforcementVerified = !(rule != null && rule.isActive(System.currentTimeMillis()))
                    }
                    // The 150 ms wait happens only while the verdict is not true, yet all 8
                    // samples still run. For example, after a true first sample, the other 7 run
                    // back to back and any of them can turn the verdict false.
                    if (expectedEnforcementVerified != true) {
                        delay(150)
                    }
                }
            }
            // storageVerified reloads from storage after the write rather than relying on the
            // commit result.
            val verificationReport = buildVerificationReport(
                storageCommitted = storageCommitted,
                storageVerified = loadRestrictions(context) == newRestrictions,
                restrictionRequested = newRestrictions.isNotEmpty(),
                usageStatsGranted = usageStatsGranted,
                serviceEnabled = serviceEnabled,
                serviceConnected = service != null,
                enforcementConfirmed = enforcementConfirmed,
                expectedEnforcementVerified = expectedEnforcementVerified,
                observedAt = System.currentTimeMillis(),
                desiredPackageCount = newRestrictions.size,
                serviceEvidence = serviceEvidence
            )
            // Keys are merged last-wins, so the diagnostic snapshot replaces any report entry with
            // the same name.
            verificationReport + mapOf("restrictionDiagnostic" to RestrictionDiagnostics.snapshot())
        }
    }

    companion object {
        const val TAG = "AppRestrictionSync"

        @JvmField
        val instanceId: String = UUID.randomUUID().toString()

        @JvmField
        val syncLock = Mutex()

        /** The capability status's name for [instanceId]. */
        val sessionToken: String get() = instanceId
    }
}
