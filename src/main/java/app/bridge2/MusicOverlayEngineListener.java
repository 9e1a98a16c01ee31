/*
 * Clears MusicOverlay only for events from the engine it registered: a restart removes the overlay
 * and its state, while destruction also detaches the channel handler and drops the engine, channel
 * and context references.
 */
package app.bridge2;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

public final class MusicOverlayEngineListener implements FlutterEngine.EngineLifecycleListener {
  public final FlutterEngine engine;

  public MusicOverlayEngineListener(@NonNull FlutterEngine engine) {
    this.engine = engine;
  }

  @Override
  public void onPreEngineRestart() {
    if (MusicOverlay.engine == engine) {
      MusicOverlay.INSTANCE.dispose();
    }
  }

  @Override
  public void onEngineWillDestroy() {
    if (MusicOverlay.engine == engine) {
      MusicOverlay.INSTANCE.dispose();
      if (MusicOverlay.channel != null) MusicOverlay.channel.setMethodCallHandler(null);
      MusicOverlay.channel = null;
      MusicOverlay.engine = null;
      MusicOverlay.appContext = null;
    }
  }
}
