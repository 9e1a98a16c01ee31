/*
 * Wraps a Flutter MethodChannel.Result and a value, so result.success(value) can be handed to a
 * Handler or executor and sent on whichever thread runs it.
 */
package app.bridge2;

import io.flutter.plugin.common.MethodChannel;

public final class ResultSuccessRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Object value;

    public ResultSuccessRunnable(MethodChannel.Result result, Object value, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        this.result.success(this.value);
    }
}
