package app.monitor

/**
 * One app and device that wrote health records in the summary window: the data types seen from it and
 * the time of its latest record.
 */
class HealthSourceSnapshot(
    val packageName: String,
    val displayName: String,
    val deviceManufacturer: String?,
    val deviceModel: String?,
    val deviceType: Int?,
) {
    val dataTypes: MutableSet<String> = LinkedHashSet()
    var latestRecordAt: Long? = null
}
