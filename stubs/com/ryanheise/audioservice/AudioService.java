// Stand-in for com.ryanheise.audioservice.AudioService of the audio_service Flutter plugin, which no registry
// serves. The plugin's service holds the media session and shows the media notification; this one does the
// same with the platform MediaSession: the Dart side's item, queue, state and playback info go to the session,
// and the notification (id 1124) shows the item and the control buttons. Only the members the app calls.
package com.ryanheise.audioservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaMetadata;
import android.media.VolumeProvider;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudioService extends Service {
    public static final int NOTIFICATION_ID = 1124;
    public static final String NOTIFICATION_CHANNEL_ID = "com.ryanheise.audioservice.channel";

    /** The running service, or null. */
    public static AudioService instance;

    public MediaSession mediaSession;
    public MediaMetadata mediaMetadata;
    public final List<MediaControl> controls = new ArrayList<>();
    /** The controls the collapsed notification shows. */
    public int[] compactActionIndices;
    public AudioProcessingState processingState = AudioProcessingState.idle;
    public boolean playing;
    public boolean notificationCreated;
    /** Whether the notification holds the service in the foreground (while playing). */
    public boolean foreground;
    /** When the Dart side last set the state, in wall-clock ms (0 before the first). */
    public long lastStateAtMs;
    /** How many stops were asked, when the last was asked and done, and the failure's class, if any. */
    public int stopRequests;
    public long stopRequestedAtMs;
    public long stopCompletedAtMs;
    public String stopFailureClass;
    /** Parents whose children changed, with their options, for browsers to reload. */
    public final Map<String, Bundle> changedChildren = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSession(this, "media-session");
        mediaSession.setActive(true);
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setMetadata(MediaMetadata metadata) {
        mediaMetadata = metadata;
        mediaSession.setMetadata(metadata);
        updateNotification();
    }

    public void setQueue(List<MediaSession.QueueItem> queue) {
        mediaSession.setQueue(queue);
    }

    @SuppressWarnings("unchecked")
    public void setState(List<?> controls, long actionBits, int[] compactActionIndices,
            AudioProcessingState processingState, boolean playing, long position, long bufferedPosition,
            float speed, long updateTime, Integer errorCode, String errorMessage, int repeatMode,
            int shuffleMode, boolean captioningEnabled, Long queueIndex) {
        this.controls.clear();
        this.controls.addAll((List<MediaControl>) controls);
        this.compactActionIndices = compactActionIndices;
        this.processingState = processingState;
        this.playing = playing;
        lastStateAtMs = System.currentTimeMillis();
        PlaybackState.Builder state = new PlaybackState.Builder()
                .setActions(actionBits)
                .setState(playbackState(processingState, playing), position, speed, updateTime)
                .setBufferedPosition(bufferedPosition);
        if (queueIndex != null) state.setActiveQueueItemId(queueIndex);
        if (errorCode != null && errorMessage != null) state.setErrorMessage(errorMessage);
        for (MediaControl control : this.controls) {
            if (control.customAction != null) {
                state.addCustomAction(new PlaybackState.CustomAction.Builder(
                        control.customAction.name, control.label, android.R.drawable.ic_media_play).build());
            }
        }
        mediaSession.setPlaybackState(state.build());
        updateNotification();
    }

    /** 1: local playback; 2: remote, with the volume the Dart side controls. */
    public void setPlaybackInfo(int playbackType, Integer volumeControlType, Integer maxVolume, Integer volume) {
        if (playbackType == 1) {
            mediaSession.setPlaybackToLocal(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        } else {
            VolumeProvider provider = new VolumeProvider(volumeControlType, maxVolume, volume) {};
            mediaSession.setPlaybackToRemote(provider);
        }
    }

    public void notifyChildrenChanged(String parentMediaId, Bundle options) {
        changedChildren.put(parentMediaId, options);
    }

    public void stop() {
        stopRequests++;
        stopRequestedAtMs = System.currentTimeMillis();
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
            foreground = false;
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            notificationCreated = false;
            mediaSession.setActive(false);
            stopSelf();
            stopFailureClass = null;
            stopCompletedAtMs = System.currentTimeMillis();
        } catch (RuntimeException e) {
            stopFailureClass = e.getClass().getSimpleName();
            throw e;
        }
    }

    public Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Media", NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(playing)
                .setStyle(new Notification.MediaStyle().setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(compactActionIndices == null ? new int[0] : compactActionIndices));
        if (mediaMetadata != null) {
            builder.setContentTitle(mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE))
                    .setContentText(mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        }
        for (MediaControl control : controls) {
            builder.addAction(new Notification.Action.Builder(null, control.label, null).build());
        }
        return builder.build();
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = buildNotification();
        manager.notify(NOTIFICATION_ID, notification);
        notificationCreated = true;
        if (playing && !foreground) {
            startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        } else if (!playing && foreground) {
            stopForeground(STOP_FOREGROUND_DETACH);
            foreground = false;
        }
    }

    private static int playbackState(AudioProcessingState state, boolean playing) {
        switch (state) {
            case loading: return PlaybackState.STATE_CONNECTING;
            case buffering: return PlaybackState.STATE_BUFFERING;
            case ready: return playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
            case completed: return playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_STOPPED;
            case error: return PlaybackState.STATE_ERROR;
            default: return PlaybackState.STATE_NONE;
        }
    }
}
