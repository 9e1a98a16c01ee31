// Stand-in for the AES-GCM storage cipher of the flutter_secure_storage plugin (no registry serves
// it), which is also the plugin's migration callback. PluginHandler kind 2 fills k (preferences
// name), l (the cipher), m (the random source) and n (the AES key). The callback's own handling
// is not in this tree: c and s say so.
package D2;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import B4.p_2;
import C4.e_2;

public class i_2 implements e_2, p_2 {
    public String k;
    public Cipher l;
    public SecureRandom m;
    public Key n;

    public i_2() {
    }

    @Override
    public void c(Object result) {
        throw new UnsupportedOperationException("flutter_secure_storage migration callback is not part of this build");
    }

    @Override
    public void s(Exception cause) {
        throw new UnsupportedOperationException("flutter_secure_storage migration callback is not part of this build", cause);
    }
}
