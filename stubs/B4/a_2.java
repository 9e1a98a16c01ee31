// Stand-in for an obfuscated helper of the flutter_secure_storage plugin (no registry serves it).
// PluginHandler kind 1 calls y(result) first thing in its success callback; the value is not used
// after it, so y is read as Kotlin's check that a result is not a failure.
package B4;

import kotlin.ResultKt;

public final class a_2 {
    private a_2() {}

    public static void y(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
