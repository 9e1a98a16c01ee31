package app.automation

import app.monitor.RingtoneStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Device steps by kind: 0 Health Connect service status, 1 the incoming-call ringtone, 2 resets
 * that ringtone, 3 the Health Connect capability status.
 */
class DeviceAction(
    private val holder: ServiceHolder,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (kind) {
        0 -> holder.healthHelper.getServiceStatus()
        1 -> withContext(Dispatchers.IO) { (holder.holder.value as RingtoneStore).current() }
        2 -> withContext(Dispatchers.IO) {
            CacheClearer(holder as CapabilityBridge, null).invoke(this, null)
            (holder.holder.value as RingtoneStore).current()
        }
        else -> holder.healthHelper.checkPermissionStatus()
    }
}
