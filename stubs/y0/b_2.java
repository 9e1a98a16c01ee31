// Stand-in for an obfuscated library class (y0.b_2) merged into the app's code: only DispatchTask's last kind and TaskRunnable's
// use it, and nothing in the app starts that path, so it holds just the members named there.
package y0;

import android.content.Context;

public class b_2 {
    public Context c;
}
