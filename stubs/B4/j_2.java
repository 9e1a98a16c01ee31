// Stand-in for the storage core of the flutter_secure_storage plugin (no registry serves it):
// b its context, c the preferences in use, d the storage cipher, e the algorithm choice (a
// PluginHandler of kind 2). The data migrations themselves are not in this tree.
package B4;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import C4.e_2;
import app.bluetooth.PluginHandler;

public abstract class j_2 {
    public Context b;
    public SharedPreferences c;
    public e_2 d;
    public PluginHandler e;

    /** Copies the values of from into to, encrypted with cipher. */
    public abstract void s(D4.b_2 from, SharedPreferences to, e_2 cipher);

    /** Drops the legacy preferences once a migration succeeded. */
    public static void y(D2.c_2 legacyPreferences) {
        throw new UnsupportedOperationException("flutter_secure_storage migration is not part of this build");
    }

    /** Writes values into preferences, encrypted with cipher. */
    public static void e(HashMap<?, ?> values, SharedPreferences preferences, e_2 cipher) {
        throw new UnsupportedOperationException("flutter_secure_storage migration is not part of this build");
    }
}
