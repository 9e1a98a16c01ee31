/*
 * Clears the camera bridge's shared state when its Flutter engine goes away. On destruction it
 * acts only if CameraBridge.engine is still this engine, so a newer engine's state survives. A
 * restart only calls reset and keeps the session, sink and engine.
 */
package app.bridge2;

import io.flutter.embedding.engine.FlutterEngine;

public final class EngineLifecycleWatcher implements FlutterEngine.EngineLifecycleListener {
    public final FlutterEngine engine;

    public EngineLifecycleWatcher(FlutterEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onEngineWillDestroy() {
        if(CameraBridge.engine == this.engine) {
            CameraBridge.reset();
            CameraBridge.cameraSession = null;
            CameraBridge.methodChannel = null;
            CameraBridge.engine = null;
        }
    }

    @Override
    public final void onPreEngineRestart() {
        CameraBridge.reset();
    }
}
