package app.media;

import androidx.media3.common.util.NetworkTypeObserver;

import java.lang.ref.WeakReference;

/** Relays network type changes from the observer to a weakly held listener. */
public final class NetworkTypeRelay {
    public final WeakReference<Object> listenerRef;
    public final NetworkTypeObserver monitor;

    public NetworkTypeRelay(Object listener, NetworkTypeObserver monitor) {
        this.listenerRef = new WeakReference<>(listener);
        this.monitor = monitor;
    }
}
