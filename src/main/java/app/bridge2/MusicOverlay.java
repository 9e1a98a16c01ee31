/*
 * A process-wide holder for the floating music player overlay shown while the app is in the
 * background. refresh uses the current MusicOverlayState, the foreground flag and the overlay
 * permission to decide whether to remove the window or create and update it. dispatchAction
 * filters button actions against the visible state's identity and capability flags, then either
 * relaunches the activity or forwards the action over the method channel. onIntent turns the
 * restore intent back into a restoreReady action, and MusicOverlayEngineListener clears the shared
 * static fields when the engine goes away.
 */
package app.bridge2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.ModeCallback;

import com.quatetra.azruiyoi.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MusicOverlay {
  public static final MusicOverlay INSTANCE = new MusicOverlay();
  public static FlutterEngine engine;
  public static MethodChannel channel;
  public static Context appContext;
  public static WeakReference<Activity> activityRef = new WeakReference<>(null);
  /**
   * The overlay is shown only while this is false.
   */
  public static boolean activityInForeground = true;
  public static MusicOverlayState state;
  public static FloatingPlayerOverlay overlay;

  public static void onIntent(@Nullable Intent intent) {
    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.example.app.RESTORE_MUSIC")) {
      String identity = intent.getStringExtra("music_identity");
      // A missing identity becomes an empty string, which matches only a state whose identity is
      // also empty.
      if (identity == null) identity = "";
      MusicOverlay.dispatchAction("restoreReady", identity);
    }
  }

  public static void dispose() {
    if (MusicOverlay.overlay != null) MusicOverlay.overlay.removeOverlay();
    MusicOverlay.state = null;
  }

  public static void refresh() {
    final MusicOverlayState nextState = MusicOverlay.state;
    final boolean inForeground = MusicOverlay.activityInForeground;
    final Context currentContext = MusicOverlay.appContext;
    final boolean hasPermission =
        currentContext != null && Settings.canDrawOverlays(currentContext);
    // No state, a hidden state, the app in the foreground, or no draw-over-apps permission: any
    // one of these removes the window.
    if ((nextState == null) || !nextState.visible || inForeground || !hasPermission) {
      if (MusicOverlay.overlay != null) MusicOverlay.overlay.removeOverlay();
      return;
    }
    final FloatingPlayerOverlay currentOverlay = MusicOverlay.overlay;
    if (currentOverlay != null) {
      final Context context = currentOverlay.context;
      final Rect bubbleRect = VoiceCallBubble.bounds;
      final WindowManager.LayoutParams params = currentOverlay.layoutParams;
      // Checked again, this time against the overlay's own context.
      if (!nextState.visible || !Settings.canDrawOverlays(context)) {
        currentOverlay.removeOverlay();
      } else {
        // Uses MusicOverlayState.equals, so a change in any field triggers a rebuild, not only a
        // new track.
        final boolean isTrackChanged = !Intrinsics.areEqual(currentOverlay.trackInfo, nextState);
        currentOverlay.trackInfo = nextState;
        // The voice-call bubble's current bounds are handed to the overlay on each refresh.
        currentOverlay.excludedRect = bubbleRect;
        try {
          if (currentOverlay.overlayView == null) {
            SwipeDismissLayout root =
                new SwipeDismissLayout(
                    context,
                    new ModeCallback(3, currentOverlay),
                    new CallableTask(currentOverlay, 1),
                    new CallableTask(currentOverlay, 2),
                    new CallableTask(currentOverlay, 3));
            currentOverlay.overlayView = root;
            // Default placement is computed once, dp(56) plus edgeMargin from the right and
            // dp(176) from the bottom; dragging then stays true, so later creations keep the last
            // position.
            if (!currentOverlay.dragging) {
              Pair<?, ?> size = currentOverlay.getScreenSize();
              int screenW = ((Number) size.getFirst()).intValue();
              int screenH = ((Number) size.getSecond()).intValue();
              params.x = screenW - currentOverlay.dp(56) - currentOverlay.edgeMargin;
              params.y = screenH - currentOverlay.dp(176);
              currentOverlay.dragging = true;
            }
            currentOverlay.buildView();
            currentOverlay.updatePosition();
            currentOverlay.windowManager.addView(root, params);
          } else if (isTrackChanged) {
            currentOverlay.buildView();
          }
          currentOverlay.refreshPosition();
        } catch (final RuntimeException e) {
          Log.e("MusicOverlay", "Music window failed", e);
          currentOverlay.removeOverlay();
          throw e;
        }
      }
    }
  }

  public static void dispatchAction(String action, @NonNull String eventIdentity) {
    final MusicOverlayState currentState = MusicOverlay.state;
    final boolean isVisible = (currentState != null) && currentState.visible;
    final String stateIdentity = currentState != null ? currentState.identity : null;
    // Actions for a hidden overlay or for another identity are dropped.
    if (!isVisible || !Intrinsics.areEqual(stateIdentity, eventIdentity)) return;
    if (currentState == null) return;
    final boolean canToggle = currentState.canToggle;
    final boolean canPrevious = currentState.canPrevious;
    final boolean canNext = currentState.canNext;
    boolean allowed;
    switch (action) {
      case "toggle":
        allowed = canToggle;
        break;
      case "previous":
        allowed = canPrevious;
        break;
      case "next":
        allowed = canNext;
        break;
      // restore, restoreReady and end need no capability flag; unknown actions are dropped.
      case "restore": case "restoreReady": case "end": allowed = true; break;
      default:
        allowed = false;
        break;
    }
    if (allowed) {
      if (action.equals("restore")) {
        Context context = MusicOverlay.appContext;
        // The single-top and reorder-to-front flags reuse an existing activity instance instead of
        // stacking a new one.
        if (context != null)
          context.startActivity(
              new Intent(context, MainActivity.class)
                  .setAction("com.example.app.RESTORE_MUSIC")
                  .putExtra("music_identity", eventIdentity)
                  .addFlags(
                      Intent.FLAG_ACTIVITY_NEW_TASK
                          | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                          | Intent.FLAG_ACTIVITY_SINGLE_TOP));
      } else if (MusicOverlay.channel != null) {
        // restoreReady is forwarded under the method name restore, and no reply is awaited.
        MusicOverlay.channel.invokeMethod(
            action.equals("restoreReady") ? "restore" : action,
            MapsKt.mapOf(new Pair<>("identity", eventIdentity)),
            null);
      }
    }
  }
}
