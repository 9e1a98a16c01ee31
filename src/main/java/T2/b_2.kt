// The obfuscated name PluginHandler kind 6 implements: transport-runtime's dagger Factory.
package T2

typealias b_2 = com.google.android.datatransport.runtime.dagger.internal.Factory<Any>
