// Stand-in for androidx.health.connect.client.response ReadRecordsResponse and InsertRecordsResponse (Health
// Connect client 1.1.0-alpha07).
package androidx.health.connect.client.response

import androidx.health.connect.client.records.Record

class ReadRecordsResponse<T : Record>(val records: List<T>, val pageToken: String?)

class InsertRecordsResponse(val recordIdsList: List<String>)
