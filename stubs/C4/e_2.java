// Stand-in for the storage-cipher type of the flutter_secure_storage plugin (no registry serves
// it): what encrypts the stored values. PluginHandler kind 2 builds one and hands it back.
package C4;

public interface e_2 {
}
