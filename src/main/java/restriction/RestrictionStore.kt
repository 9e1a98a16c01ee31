package restriction

import android.content.Context
import app.input.AppRestrictionStore
import app.input.RestrictionVerificationReport
import app.monitor.RestrictionValue
import app.monitor.WindowObservation

/** AppRestrictionSync's names for the restriction store and the verification report. */
fun loadRestrictions(context: Context): Map<String, RestrictionValue> = AppRestrictionStore.loadRestrictions(context)

fun isServiceEnabled(context: Context): Boolean? = AppRestrictionStore.isServiceEnabled(context)

@Suppress("UNCHECKED_CAST")
fun buildVerificationReport(
    storageCommitted: Boolean,
    storageVerified: Boolean,
    restrictionRequested: Boolean,
    usageStatsGranted: Boolean,
    serviceEnabled: Boolean,
    serviceConnected: Boolean,
    enforcementConfirmed: Boolean,
    expectedEnforcementVerified: Boolean?,
    observedAt: Long,
    desiredPackageCount: Int,
    serviceEvidence: WindowObservation?,
): Map<String, Any?> = RestrictionVerificationReport.buildVerificationReport(
    storageCommitted, storageVerified, restrictionRequested, usageStatsGranted, serviceEnabled, serviceConnected,
    enforcementConfirmed, expectedEnforcementVerified, observedAt, desiredPackageCount, serviceEvidence,
) as Map<String, Any?>
