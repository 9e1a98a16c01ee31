// Stand-in for an obfuscated library class (E1.g_2) merged into the app's code: only DispatchTask kind 26
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package E1;

import android.graphics.Typeface;

public interface g_2 {
    void e(Typeface typeface);
}
