/*
 * Cleanup hook for a Flutter engine: when the engine is about to be destroyed, the shared engine
 * and channel slots are released and the voice call service is stopped.
 */
package app.bridge2;

import android.content.Context;
import android.content.Intent;

import com.quatetra.azruiyoi.VoiceCallService;

import io.flutter.embedding.engine.FlutterEngine;

public final class EngineCleanupListener implements FlutterEngine.EngineLifecycleListener {
    public final Context context;
    public final FlutterEngine engine;

    public EngineCleanupListener(Context context, FlutterEngine flutterEngine) {
        this.engine = flutterEngine;
        this.context = context;
    }

    @Override // io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener
    public final void onEngineWillDestroy() {
        // The slots are cleared only if they still hold this engine, so a newer engine registered
        // since then is left in place.
        if (FlutterEngineHolder.engine == this.engine) {
            FlutterEngineHolder.channel = null;
            FlutterEngineHolder.engine = null;
        }
        Context context = this.context;
        context.stopService(new Intent(context, VoiceCallService.class));
    }

    @Override // io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener
    public final void onPreEngineRestart() {
    }
}
