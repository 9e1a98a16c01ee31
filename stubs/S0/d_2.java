// Stand-in for an obfuscated library class (S0.d_2) merged into the app's code: only DispatchTask kind 12
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package S0;

import android.content.Context;
import android.media.AudioDeviceInfo;

import java.util.List;

public abstract class d_2 {
    public AudioDeviceInfo i;
    public Context a;
    public J0.d_2 j;

    public abstract List a();

    public abstract void b(b_2 capabilities);
}
