// Stand-in for an obfuscated library class (W0.j_2) merged into the app's code: only DispatchTask kind 13
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package W0;

import android.net.Uri;

public class j_2 {
    public Uri w;
}
