// Stand-in for the key-cipher type of the flutter_secure_storage plugin (no registry serves it):
// what wraps the storage key. PluginHandler kind 2 only passes it on.
package C4;

public interface a_2 {
}
