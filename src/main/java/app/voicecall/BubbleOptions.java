package app.voicecall;

import android.content.Context;
import android.content.Intent;

/**
 * What the call bubble does when it is tapped or "返回通话" is chosen: it brings the app back with
 * the call-restore action, which MainActivity hands to Dart as "restore".
 */
public final class BubbleOptions {
    public final Context context;

    public BubbleOptions(Context context) {
        this.context = context;
    }

    public final void open() {
        Intent intent = new Intent("com.quatetra.azruiyoi.call.RESTORE")
                .setClassName(this.context, "com.quatetra.azruiyoi.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.context.startActivity(intent);
    }

    /** The bubble's click action (CallClickAction kind 2). */
    public final void b() {
        open();
    }
}
