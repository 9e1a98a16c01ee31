// Stand-in for Health Connect's PermissionTokenManager under its obfuscated name (y0.b_2), reduced to
// the context c whose preferences hold the token.
package y0;

import android.content.Context;

public class b_2 {
    public final Context c;

    public b_2(Context context) {
        this.c = context;
    }
}
