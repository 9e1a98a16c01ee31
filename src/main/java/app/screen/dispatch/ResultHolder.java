package app.screen.dispatch;

import android.content.SharedPreferences;

import com.google.crypto.tink.proto.Keyset;

/**
 * A holder with several roles, told apart by how it is made. For KeysetStorage it is either a
 * keyset handle (ofKeyset, keyset()) or the preferences slot a keyset is written to (editor,
 * prefKey).
 */
public final class ResultHolder {
    private final Keyset keyset;
    public final Object editor;
    public final Object prefKey;

    private ResultHolder(Keyset keyset, Object editor, Object prefKey) {
        this.keyset = keyset;
        this.editor = editor;
        this.prefKey = prefKey;
    }

    // The writer role: the keyset goes to prefKey through editor.
    public ResultHolder(SharedPreferences.Editor editor, String prefKey) {
        this(null, editor, prefKey);
    }

    public static ResultHolder ofKeyset(Keyset keyset) {
        return new ResultHolder(keyset, null, null);
    }

    public Keyset keyset() {
        return keyset;
    }
}
