package E;

import android.view.View;

import java.lang.reflect.Field;

/**
 * The View field that holds a view's listener info, looked up once; null where the platform does
 * not have it.
 */
public final class ReflectedFieldHolder {

    public static final Field reflectedField;

    static {
        Field field;
        try {
            field = View.class.getDeclaredField("mListenerInfo");
            field.setAccessible(true);
        } catch (Throwable e) {
            field = null;
        }
        reflectedField = field;
    }

    private ReflectedFieldHolder() {
    }
}
