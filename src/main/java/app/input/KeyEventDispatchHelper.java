package app.input;

import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import E.ReflectedFieldHolder;
import E.ViewKeyState;
import app.logging.LogFormatter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class KeyEventDispatchHelper {

    public static Method dispatchKeyMethod;
    public static boolean keyEventHandled;

    public static boolean preDispatchKeyEvent(View view, KeyEvent event) {
        Field reflectedField = ReflectedFieldHolder.reflectedField;
        // On API 28 and later this returns false before any view tag is read or written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }
        ArrayList pendingViews = ViewKeyState.pendingViews;
        // Per-view key state lives in a view tag and is created on first use.
        ViewKeyState state = (ViewKeyState) view.getTag(2131230926);
        if (state == null) {
            state = new ViewKeyState();
            state.listenerViews = null;
            state.pendingKeys = null;
            state.lastEvent = null;
            view.setTag(2131230926, state);
        }
        Reference lastEvent = state.lastEvent;
        // the same event was already dispatched to this view
        if (lastEvent != null && lastEvent.get() == event) {
            return false;
        }
        // Held weakly so the event can still be collected. Only its identity is compared.
        state.lastEvent = new WeakReference<>(event);
        if (state.pendingKeys == null) {
            state.pendingKeys = new SparseArray<>();
        }
        SparseArray pendingKeys = state.pendingKeys;
        WeakReference lastView = null;
        // Action 1 is KeyEvent.ACTION_UP, so the pending entry for this key code is taken and
        // removed.
        if (event.getAction() == 1) {
            int index = pendingKeys.indexOfKey(event.getKeyCode());
            if (index >= 0) {
                lastView = (WeakReference) pendingKeys.valueAt(index);
                pendingKeys.removeAt(index);
            }
        }
        if (lastView == null) {
            lastView = (WeakReference) pendingKeys.get(event.getKeyCode());
        }
        if (lastView != null) {
            View target = (View) lastView.get();
            if (target != null && target.isAttachedToWindow()) {
                ArrayList listeners = (ArrayList) target.getTag(2131230927);
                if (listeners != null) {
                    int last = listeners.size() - 1;
                    if (last >= 0) {
                        throw LogFormatter.elementFailure(last, listeners);
                    }
                }
            }
            // Returns true whenever an entry existed for the key code, even if its view is gone or
            // detached.
            return true;
        }
        return false;
    }
}
