// Stand-in for an obfuscated library class (X0.b_2) merged into the app's code: only DispatchTask kind 14
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package X0;

import android.net.Uri;

public abstract class b_2 {
    public boolean t;

    public abstract void b(Uri uri);
}
