package app.bridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.automation.PackageListCache;

/**
 * Kind 0 relays a call-notification action to Dart. Any other kind clears the package-list cache.
 */
public final class CallActionReceiver extends BroadcastReceiver {
    public final int kind;

    public CallActionReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                d5.t_2 channel = FlutterEngineHolder.channel;
                final String method;
                // Only the MUTE action maps to "mute". Any other action, or a null intent, sends
                // "hangUp".
                if (D5.i_2.a(intent != null ? intent.getAction() : null, "com.quatetra.azruiyoi.call.MUTE")) {
                    method = "mute";
                } else {
                    method = "hangUp";
                }

                channel = FlutterEngineHolder.channel;
                // With no Flutter channel, the action is dropped.
                if (channel != null) {
                    channel.a(method, null, null);
                }
                break;
            }
            default: {
                // Clearing the list and bumping generation under one lock lets readers tell that a
                // list built earlier is stale.
                synchronized (PackageListCache.INSTANCE) {
                    PackageListCache.cachedPackages = null;
                    ++PackageListCache.generation;
                }
                break;
            }
        }
    }
}
