package com.quatetra.azruiyoi;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.view.GestureDetector;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.bluetooth.WindowAudioHelper;
import app.bridge2.BubbleFrameLayout;
import app.bridge2.CallActionReceiver;
import app.bridge2.CameraBridge;
import app.bridge2.CameraController;
import app.bridge2.CameraPreviewView;
import app.bridge2.OverlayDragListener;
import app.bridge2.OverlayMenuListener;
import app.bridge2.ScrollState;
import app.bridge2.VoiceCallBubble;
import app.voicecall.BubbleOptions;
import kotlin.jvm.internal.Ref;

/**
 * The foreground service that keeps a voice call alive while the app is in the background
 * (notification 1004 with mute and hang-up actions), and shows the call bubble over other apps
 * while the activity is not in front. The call camera only starts while it runs in the foreground.
 */
public final class VoiceCallService extends Service {
    public static final String ACTION_MUTE = "com.quatetra.azruiyoi.call.MUTE";
    public static final String ACTION_HANG_UP = "com.quatetra.azruiyoi.call.HANG_UP";
    public static final String CHANNEL_ID = "voice_call";

    public static VoiceCallService instance;
    // True while MainActivity is in front (set in onResume, cleared in onStop): the bubble hides.
    public static boolean overlayEnabled;

    public final CallActionReceiver actionReceiver = new CallActionReceiver(0);
    public VoiceCallBubble bubble;
    public String label = "";
    // Whether the Dart side has the call muted (voice_call update); each bubble of the call shows it in its menu.
    public boolean muted;
    public boolean inCall;
    public boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MUTE);
        filter.addAction(ACTION_HANG_UP);
        ContextCompat.registerReceiver(this, this.actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String nextLabel = intent != null ? intent.getStringExtra("label") : null;
        if (nextLabel != null) {
            this.label = nextLabel;
        }
        this.inCall = true;
        if (!setForegroundState(true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        updateOverlay();
        return START_NOT_STICKY;
    }

    public final boolean isInCall() {
        return this.inCall;
    }

    /**
     * Enters or leaves the foreground. The camera type is declared only while CAMERA is granted;
     * a refusal by the system answers false.
     */
    public final boolean setForegroundState(boolean enabled) {
        if (!enabled) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            this.foreground = false;
            return true;
        }
        try {
            int types = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                types |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
            }
            WindowAudioHelper.startForegroundCompat(this, buildNotification(), types);
            this.foreground = true;
            return true;
        } catch (RuntimeException e) {
            this.foreground = false;
            return false;
        }
    }

    public final Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通话", NotificationManager.IMPORTANCE_LOW));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent restore = new Intent("com.quatetra.azruiyoi.call.RESTORE")
                .setClassName(this, "com.quatetra.azruiyoi.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent content = PendingIntent.getActivity(this, 1004, restore, flags);
        PendingIntent mute = PendingIntent.getBroadcast(this, 1005, new Intent(ACTION_MUTE).setPackage(getPackageName()), flags);
        PendingIntent hangUp = PendingIntent.getBroadcast(this, 1006, new Intent(ACTION_HANG_UP).setPackage(getPackageName()), flags);
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(this.label.isEmpty() ? "通话中" : this.label)
                .setContentText("通话中")
                .setContentIntent(content)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_CALL)
                .addAction(new Notification.Action.Builder(null, "静音", mute).build())
                .addAction(new Notification.Action.Builder(null, "挂断", hangUp).build())
                .build();
    }

    /** Shows the bubble during a call while the activity is away and overlays are allowed. */
    public final void updateOverlay() {
        if (this.inCall && !overlayEnabled && Settings.canDrawOverlays(this)) {
            showBubble();
        } else if (this.bubble != null) {
            this.bubble.hide();
        }
    }

    public final void showBubble() {
        VoiceCallBubble current = this.bubble;
        if (current == null) {
            current = new VoiceCallBubble(this, new BubbleOptions(this));
            current.dragging = this.muted;
            this.bubble = current;
        }
        if (current.getBubbleView() != null) {
            return;
        }
        BubbleFrameLayout root = new BubbleFrameLayout(current, this);
        CameraController camera = CameraBridge.cameraSession;
        if (camera != null && camera.previewEnabled) {
            // The preview moves onto the bubble while the app's own texture is not shown.
            CameraPreviewView preview = new CameraPreviewView(this);
            preview.setSurfaceTextureListener(preview);
            root.addView(preview);
            current.setTextureView(preview);
        } else {
            ImageView icon = new ImageView(this);
            icon.setImageBitmap(current.createIcon(this.label));
            root.addView(icon);
            current.setIconView(icon);
        }
        VoiceCallBubble target = current;
        root.setOnClickListener(view -> target.getOptions().b());
        root.setLongClickable(true);
        root.setOnLongClickListener(new OverlayMenuListener(current));
        // Dragging moves the bubble and snaps it to an edge; a tap still clicks, a long press opens the menu.
        Ref.BooleanRef longPressed = new Ref.BooleanRef();
        GestureDetector gestures = new GestureDetector(this, new ScrollState(longPressed, root));
        root.setOnTouchListener(new OverlayDragListener(longPressed, gestures, new Ref.FloatRef(), new Ref.FloatRef(), new Ref.IntRef(), current, new Ref.IntRef(), root));
        current.updatePosition();
        try {
            current.getWindowManager().addView(root, current.getParams());
        } catch (RuntimeException e) {
            current.hide();
            return;
        }
        current.setBubbleView(root);
        current.setLabel(this.label);
        current.setVisible(true);
    }

    /** Ends the call state: the bubble goes, the camera closes, and the service stops. */
    public final void endCall() {
        this.inCall = false;
        if (this.bubble != null) {
            this.bubble.hide();
        }
        CameraController camera = CameraBridge.cameraSession;
        if (camera != null) {
            camera.close(null, null);
        }
        setForegroundState(false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        this.inCall = false;
        if (this.bubble != null) {
            this.bubble.hide();
        }
        unregisterReceiver(this.actionReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
