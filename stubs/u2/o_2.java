// Stand-in for work-runtime's Logger under its obfuscated name (u2.o_2): d() is get() and a(tag,
// message) is debug, passed to the served Logger.
package u2;

import androidx.work.Logger;

public final class o_2 {
    private static final o_2 INSTANCE = new o_2();

    private o_2() {}

    public static o_2 d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Logger.get().debug(tag, message);
    }
}
