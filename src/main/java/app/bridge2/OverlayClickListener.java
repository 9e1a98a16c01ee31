/*
 * Click handler shared by two kinds of view, with its behavior picked by kind. Kind 0 acts on a
 * floating player overlay: a collapsed overlay expands and is rebuilt, while an expanded one sends
 * a restore action with the item identity. Any other kind acts on an accessibility service's text
 * input. It trims the typed text, reuses or creates a request id, disables the input and the send
 * button, emits an overlayUserMessage signal with the text, request id and revision, and schedules
 * a follow-up task ten seconds later.
 */
package app.bridge2;

import app.automation.DispatchTask;
import app.automation.NativeSignals;

import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OverlayClickListener implements View.OnClickListener {
    /**
     * owner and extra are typed Object because their real types depend on kind, and a mismatched
     * pair fails with ClassCastException on click.
     */
    public final Object owner;
    public final Object extra;
    public final int kind;

    public OverlayClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View ignored) {
        switch (kind) {
            case 0:
                final FloatingPlayerOverlay fpo = (FloatingPlayerOverlay)owner;
                final MusicOverlayState state = (MusicOverlayState)extra;

                if (fpo.expanded) {
                    fpo.callbacks.invoke("restore", state.identity);
                } else {
                    fpo.expanded = true;
                    fpo.buildView();
                    fpo.refreshPosition();
                }
                break;

            default:
                TogetherPlayAccessibilityService service = (TogetherPlayAccessibilityService)owner;
                final TextView sendButton = (TextView)extra;

                // This stays empty when there is no input field or no text, which makes the send
                // branch below do nothing.
                String normalizedText = "";
                if (service.inputField != null) {
                    Editable editable = service.inputField.getText();
                    String rawText;
                    if (editable != null) {
                        rawText = editable.toString();
                    } else {
                        rawText = null;
                    }
                    if (rawText != null) {
                        normalizedText = StringsKt.trim(rawText).toString();
                    }
                }

                // Input that is only whitespace trims to empty, so nothing is sent and both
                // controls stay enabled.
                if (normalizedText.length() > 0) {
                    String requestId;
                    Pair pendingState = service.pendingState;
                    if (pendingState != null) {
                        Pair matched;
                        // If the pending pair holds the same text, its request id is reused:
                        // tapping send twice with "hi" keeps the first id, while changed text gets
                        // a fresh UUID.
                        if (Intrinsics.areEqual(pendingState.getSecond(), normalizedText)) {
                            matched = pendingState;
                        } else {
                            matched = null;
                        }
                        if (matched != null) {
                            requestId = (String)matched.getFirst();
                            // A matching pair whose id is null still gets a fresh UUID.
                            if (requestId == null) {
                                requestId = UUID.randomUUID().toString();
                            }
                        }
                        else {
                            requestId = UUID.randomUUID().toString();
                        }
                    }
                    else {
                        requestId = UUID.randomUUID().toString();
                    }
                    // The pending pair is replaced on every send, so the next comparison uses this
                    // text and id.
                    service.pendingState = new Pair(requestId, normalizedText);

                    // Both controls are disabled while the request is outstanding, and nothing in
                    // this method enables them again.
                    sendButton.setEnabled(false);
                    if (service.inputField != null){
                        service.inputField.setEnabled(false);
                    }

                    Handler signalHandler = NativeSignals.mainHandler;
                    final String sessionId = service.sessionId;
                    final String textKey = "text";
                    final String requestIdKey = "requestId";
                    final String revisionKey = "revision";
                    // The revision is read from the service at send time and sent together with
                    // the text and the request id.
                    Pair[] entries = new Pair[] {new Pair(textKey, normalizedText), new Pair(requestIdKey, requestId), new Pair(revisionKey, service.revision)};
                    NativeSignals.dispatchSignal("overlayUserMessage", sessionId, MapsKt.mapOf(entries));

                    // After 10000 ms a DispatchTask of kind 0 runs on the service's handler,
                    // carrying this request id.
                    service.mainHandler.postDelayed(new DispatchTask(service, 0, requestId), 10000L);
                }
                break;
        }
    }
}
