// Stand-in for the encrypted shared preferences the flutter_secure_storage plugin falls back to
// (no registry serves the plugin). PluginHandler kind 0 only stores and casts it; nothing in this
// tree creates one.
package D4;

import android.content.SharedPreferences;

public abstract class b_2 implements SharedPreferences {
}
