// The obfuscated name PluginHandler kind 6 takes its providers under: javax.inject.Provider.
package n5

typealias a_2 = javax.inject.Provider<*>
