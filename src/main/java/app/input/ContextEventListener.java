package app.input;

import android.content.Context;

import app.screen.dispatch.DispatchEvent;

/**
 * The listener a CompositeListener starts with, bound to a context and its settings. Nothing in
 * the tree says what it does with an event (DispatchEvent carries no data), so it takes the event
 * and does nothing more.
 */
public final class ContextEventListener implements EventListener {
    public final Context context;
    public final ListenerConfig config;

    public ContextEventListener(Context context, ListenerConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void onEvent(DispatchEvent event) {
    }
}
