// Stand-in for emoji2's DefaultEmojiCompatConfig under its obfuscated name (app.input.P2_2):
// a(context) is create(context), the font-request config of the device's emoji font provider, or
// null when the device has none.
package app.input;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import O.p_2;
import O.q_2;

public final class P2_2 {
    private P2_2() {}

    public static q_2 a(Context context) {
        final FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
        return config == null ? null : new q_2(new p_2(config));
    }
}
