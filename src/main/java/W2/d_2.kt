// The obfuscated name PluginHandler kind 6 reads: transport-runtime's WorkScheduler.
package W2

typealias d_2 = com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
