// Stand-in for an obfuscated library class (y0.d_2) merged into the app's code: only DispatchTask's last kind
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package y0;

import android.os.IBinder;

public class d_2 {
    public IBinder c;
}
