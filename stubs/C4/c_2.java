// Stand-in for one key cipher of the flutter_secure_storage plugin (no registry serves it).
// PluginHandler kind 2 only tests for it: with it, AES-GCM storage keeps its AES key wrapped in
// the preferences.
package C4;

public class c_2 implements a_2 {
}
