// The obfuscated name PluginHandler kind 6 builds: transport-runtime's DefaultScheduler.
package V2

typealias a_2 = com.google.android.datatransport.runtime.scheduling.DefaultScheduler
