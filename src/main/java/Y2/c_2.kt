// The obfuscated name PluginHandler kind 6 reads: transport-runtime's SynchronizationGuard.
package Y2

typealias c_2 = com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
