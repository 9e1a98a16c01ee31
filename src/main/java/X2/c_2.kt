// The obfuscated name PluginHandler kind 6 reads: transport-runtime's EventStore.
package X2

typealias c_2 = com.google.android.datatransport.runtime.scheduling.persistence.EventStore
