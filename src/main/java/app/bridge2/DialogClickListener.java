/*
 * Click handler whose behaviour depends on kind: kind 0 finishes the given rationale activity
 * whichever button is pressed, and any other kind treats the target as a VoiceCallBubble and maps
 * the button index to a call action.
 */
package app.bridge2;

import android.content.DialogInterface;

import io.flutter.plugin.common.MethodChannel;

import com.quatetra.azruiyoi.HealthPermissionsRationaleActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.kind) {
            case 0:
                final HealthPermissionsRationaleActivity activity = (HealthPermissionsRationaleActivity)this.target;
                activity.finish();
                break;
            default:
                final VoiceCallBubble bubble = (VoiceCallBubble)this.target;
                // Index 0 opens the bubble's controller, 1 sends mute and 2 sends hangUp over the
                // engine holder's channel. Any other index does nothing, and nothing is sent while
                // the channel is null. No reply callback is passed, so any answer from Flutter is
                // dropped.
                switch (which) {
                    case 0:
                        bubble.getController().open();
                        return;
                    case 1:
                        final MethodChannel channel = FlutterEngineHolder.channel;
                        if(channel != null) {
                            channel.invokeMethod("mute", null, null);
                        }
                        return;
                    case 2:
                        final MethodChannel channel2 = FlutterEngineHolder.channel;
                        if(channel2 != null) {
                            channel2.invokeMethod("hangUp", null, null);
                        }
                        return;
                }
        }
    }
}
