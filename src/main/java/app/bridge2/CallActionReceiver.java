/*
 * Broadcast receiver whose constructor kind selects its job. Kind 0 forwards call-notification
 * actions to Flutter, and any other kind drops the cached package list.
 */
package app.bridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.automation.PackageListCache;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class CallActionReceiver extends BroadcastReceiver {
    public final int kind;

    public CallActionReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                MethodChannel channel = FlutterEngineHolder.channel;
                final String method;
                // Only the MUTE action maps to "mute"; any other action, a null action or a null
                // intent sends "hangUp".
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.quatetra.azruiyoi.call.MUTE")) {
                    method = "mute";
                } else {
                    method = "hangUp";
                }

                channel = FlutterEngineHolder.channel;
                // With no channel registered the broadcast is ignored. The call passes no
                // callback, so Flutter's answer is not awaited.
                if (channel != null) {
                    channel.invokeMethod(method, null, null);
                }
                break;
            }
            default: {
                // Clearing the cache and incrementing the generation under one lock means code
                // that also locks PackageListCache.INSTANCE never sees one change without the
                // other.
                synchronized (PackageListCache.INSTANCE) {
                    PackageListCache.cachedPackages = null;
                    ++PackageListCache.generation;
                }
                break;
            }
        }
    }
}
