package app.input

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import app.monitor.RestrictionDiagnostics
import app.monitor.RestrictionValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stored app restrictions (prefs `asone_app_restrictions`, one JSON rule per package, written
 * by AppRestrictionSync) and whether the restriction accessibility service is switched on.
 */
object AppRestrictionStore {
    private const val SERVICE = "com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService"

    /**
     * The flag configureNativeCrashEvidence last set (NativeMethodHandler calls setEnabled): the
     * restriction diagnostics record service lifecycle and window observations only while it is on.
     */
    @Volatile
    @JvmStatic
    var enabled: Boolean = false
        set(value) {
            field = value
            synchronized(RestrictionDiagnostics.serviceState) { RestrictionDiagnostics.serviceState.connected = value }
            synchronized(RestrictionDiagnostics.restrictionState) { RestrictionDiagnostics.restrictionState.enabled = value }
        }

    /** The rules still in force now; unreadable or expired entries are left out. */
    @JvmStatic
    fun loadRestrictions(context: Context): Map<String, RestrictionValue> {
        val now = System.currentTimeMillis()
        val prefs = context.getSharedPreferences("asone_app_restrictions", Context.MODE_PRIVATE)
        val rules = LinkedHashMap<String, RestrictionValue>()
        for ((packageName, value) in prefs.all) {
            val json = value as? String ?: continue
            val rule = runCatching { RuleJsonParser.parseRule(toMap(JSONObject(json)), now) }.getOrNull() ?: continue
            rules[packageName] = rule
        }
        return rules
    }

    @JvmStatic
    fun load(context: Context): Map<String, RestrictionValue> = loadRestrictions(context)

    /** Null when the setting cannot be read. */
    @JvmStatic
    fun isServiceEnabled(context: Context): Boolean? = runCatching {
        val name = ComponentName(context.packageName, SERVICE)
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""
        enabled.split(':').any { ComponentName.unflattenFromString(it) == name }
    }.getOrNull()

    private fun toMap(json: JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { key -> toValue(json.opt(key)) }

    private fun toValue(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.opt(it)) }
        else -> value
    }
}
