/*
 * Frame layout that hosts a VoiceCallBubble. After every configuration change it lets the
 * superclass apply the new configuration, then posts a CallbackTask of kind 26 for the bubble to
 * the view's message queue, so that task runs after the current work finishes.
 */
package app.bridge2;

import android.content.res.Configuration;
import android.widget.FrameLayout;

import app.constraints.tracker.CallbackTask;
import com.quatetra.azruiyoi.VoiceCallService;

import kotlin.jvm.internal.Intrinsics;

public final class BubbleFrameLayout extends CallFrameLayout {
    public final VoiceCallBubble bubble;

    public BubbleFrameLayout(VoiceCallBubble voiceCallBubble, VoiceCallService service) {
        super(service);
        this.bubble = voiceCallBubble;
    }

    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        post(new CallbackTask(this.bubble, 26, this));
    }
}
