// Stand-in for androidx.health.connect.client.records.metadata Metadata, DataOrigin and Device (Health Connect
// client 1.1.0-alpha07): the app that wrote a record and the device it came from.
package androidx.health.connect.client.records.metadata

class Metadata(val dataOrigin: DataOrigin, val device: Device? = null)

data class DataOrigin(val packageName: String)

class Device(val manufacturer: String? = null, val model: String? = null, val type: Int = 0)
