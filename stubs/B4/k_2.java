// Stand-in for the options object of the flutter_secure_storage plugin (no registry serves it):
// b() is the name of the shared-preferences file the wrapped AES key is kept in, f says the chosen
// cipher algorithms are not to be saved on a first run.
package B4;

public class k_2 {
    public final String preferencesName;
    public boolean f;

    public k_2(String preferencesName, boolean f) {
        this.preferencesName = preferencesName;
        this.f = f;
    }

    public String b() {
        return preferencesName;
    }
}
