package E;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Per-view state of the unhandled-key dispatch (KeyEventDispatchHelper), kept in a view tag: the
 * views that hold listeners, the view that took each pressed key code, and the last event seen.
 */
public final class ViewKeyState {

    // Views that registered unhandled-key listeners, across all windows.
    public static final ArrayList<WeakReference<View>> pendingViews = new ArrayList<>();

    public WeakHashMap<View, Boolean> listenerViews;
    public SparseArray<WeakReference<View>> pendingKeys;
    public WeakReference<KeyEvent> lastEvent;
}
