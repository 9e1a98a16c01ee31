// Stand-in for a storage cipher of the flutter_secure_storage plugin (no registry serves it) that
// PluginHandler kind 2 builds from a key cipher and the options; mode 1 for AES-GCM, 0 otherwise.
package C4;

import android.content.Context;

import B4.k_2;

public class g_2 implements e_2 {
    public final Context context;
    public final a_2 keyCipher;
    public final k_2 options;
    public final int mode;

    public g_2(Context context, a_2 keyCipher, k_2 options, int mode) {
        this.context = context;
        this.keyCipher = keyCipher;
        this.options = options;
        this.mode = mode;
    }
}
