// Stand-in for the storage-cipher algorithms of the flutter_secure_storage plugin (no registry
// serves it): l is the lowest API level an algorithm runs on, k makes its storage cipher (null:
// no implementation, which PluginHandler kind 2 reports). None is in this tree.
package C4;

import android.content.Context;

public enum f_2 {
    AES_CBC_PKCS7Padding(null, 1),
    AES_GCM_NoPadding(null, 23);

    /** Makes the storage cipher of an algorithm. */
    public interface Factory {
        e_2 d(Context context, a_2 keyCipher);
    }

    public final Factory k;
    public final int l;

    f_2(Factory k, int l) {
        this.k = k;
        this.l = l;
    }
}
