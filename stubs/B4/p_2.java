// Stand-in for an obfuscated callback interface of the flutter_secure_storage plugin (no registry
// serves it): the outcome of a cipher set-up, c on success and s on failure. PluginHandler kinds 0
// and 1 implement it.
package B4;

public interface p_2 {
    void c(Object result);

    void s(Exception cause);
}
