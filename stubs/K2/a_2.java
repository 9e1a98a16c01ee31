// Stand-in for emoji2's EmojiCompatInitializer.BackgroundDefaultLoader under its obfuscated name
// (K2.a_2); TaskRunnable kind 0 is its doLoad and reads only the context k. The served class keeps
// that field private.
package K2;

import android.content.Context;

public class a_2 {
    public final Context k;

    public a_2(Context context) {
        this.k = context;
    }
}
