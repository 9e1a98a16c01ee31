// The obfuscated name PluginHandler kind 6 reads: transport-runtime's BackendRegistry.
package S2

typealias e_2 = com.google.android.datatransport.runtime.backends.BackendRegistry
