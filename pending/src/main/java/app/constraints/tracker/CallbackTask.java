package app.constraints.tracker;

import app.bridge2.CountdownWidgetPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import kotlin.jvm.internal.Ref;

/**
 * A posted step picked by kind; owner and argument are cast to what that kind expects. Each kind's
 * branch stands alone.
 */
public final class CallbackTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public CallbackTask(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 21: {
                // The end of a widget worker run: the headless engine's plugin is detached and the
                // engine destroyed, whichever of the two was created.
                Ref.ObjectRef plugin = (Ref.ObjectRef) this.owner;
                Ref.ObjectRef engine = (Ref.ObjectRef) this.argument;
                if (plugin.element != null) {
                    ((CountdownWidgetPlugin) plugin.element).detach();
                    plugin.element = null;
                }
                if (engine.element != null) {
                    ((FlutterEngine) engine.element).destroy();
                    engine.element = null;
                }
                return;
            }
            default:
                throw new IllegalStateException("CallbackTask kind " + this.kind);
        }
    }
}
