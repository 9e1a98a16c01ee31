// Stand-in for an obfuscated library class (X0.c_2) merged into the app's code: only DispatchTask kind 13
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package X0;

import android.net.Uri;

public class c_2 {
    public static void b(c_2 bundle, Uri uri, boolean forced) {
        throw new UnsupportedOperationException("library code not in this tree");
    }
}
