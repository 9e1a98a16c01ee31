package app.constraints.tracker;

import app.bridge2.ActivityState;
import app.bridge2.HtmlPreviewView;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function0;

/**
 * A posted task picked by kind; owner and argument are cast to what that kind expects.
 * 22: runs a UI-thread action for a waiting worker, then releases it (DiagnosticExporter).
 * 24: reports a failed photo import, unless a newer pick replaced the request (ImageImportTask).
 * 25: tells Dart that the preview's page reported a script error (SessionChromeClient).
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
            case 22: {
                // The latch is released even when the action throws, so the worker never waits
                // forever.
                try {
                    ((Function0) this.owner).invoke();
                } finally {
                    ((CountDownLatch) this.argument).countDown();
                }
                return;
            }
            case 24: {
                ActivityState request = (ActivityState) this.owner;
                MethodChannel.Result result = (MethodChannel.Result) this.argument;
                if (request.holder == result) {
                    request.holder = null;
                    result.error("PHOTO_READ_FAILED", "无法读取所选照片", null);
                }
                return;
            }
            case 25: {
                HtmlPreviewView session = (HtmlPreviewView) this.owner;
                // Only the current, open page reports; the flag itself was set when the error
                // was seen.
                if (!session.disposed && session.webView == this.argument) {
                    Map<Object, Object> state = new LinkedHashMap<>(session.state);
                    state.put("hasScriptError", Boolean.TRUE);
                    session.channel.invokeMethod("state", state, null);
                }
                return;
            }
            default:
                throw new IllegalStateException("CallbackTask kind " + this.kind);
        }
    }
}
