// Stand-in for Health Connect's ISetPermissionTokenCallback proxy under its obfuscated name
// (y0.e_2), reduced to the remote binder c it transacts on.
package y0;

import android.os.IBinder;

public class e_2 {
    public final IBinder c;

    public e_2(IBinder remote) {
        this.c = remote;
    }
}
