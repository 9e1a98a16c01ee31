// Stand-in for activity's OnBackPressedDispatcher under its obfuscated name (androidx.activity.z),
// as the function references of DisplayInfo variants 2 and 3 see it: d() is updateEnabledCallbacks,
// which the served dispatcher keeps private, so it is reached on the dispatcher this wraps.
package androidx.activity;

import java.lang.reflect.Method;

public class z {
    public final OnBackPressedDispatcher dispatcher;

    public z(OnBackPressedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void d() {
        try {
            final Method update = OnBackPressedDispatcher.class.getDeclaredMethod("updateEnabledCallbacks");
            update.setAccessible(true);
            update.invoke(dispatcher);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
