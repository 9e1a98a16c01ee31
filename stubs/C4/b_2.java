// Stand-in for the key-cipher algorithms of the flutter_secure_storage plugin (no registry serves
// it): l is the lowest API level an algorithm runs on, k makes its key cipher. The key-cipher
// implementations are not in this tree, so no algorithm carries a k here.
package C4;

import android.content.Context;

import B4.k_2;

public enum b_2 {
    RSA_ECB_PKCS1Padding(null, 1),
    AES_GCM_NoPadding(null, 23);

    /** Makes the key cipher of an algorithm. */
    public interface Factory {
        a_2 d(Context context, k_2 options);
    }

    public final Factory k;
    public final int l;

    b_2(Factory k, int l) {
        this.k = k;
        this.l = l;
    }
}
