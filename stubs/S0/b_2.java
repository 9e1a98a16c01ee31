// Stand-in for an obfuscated library class (S0.b_2) merged into the app's code: only DispatchTask kind 12
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package S0;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

import java.util.List;

public class b_2 {
    public static B3.T_2 e;

    public static b_2 b(Context context, Intent intent, J0.d_2 attributes, AudioDeviceInfo device, List list) {
        throw new UnsupportedOperationException("library code not in this tree");
    }
}
