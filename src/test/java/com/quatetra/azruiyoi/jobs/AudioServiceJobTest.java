package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadata;

import com.quatetra.azruiyoi.AppHarness;
import com.ryanheise.audioservice.AudioProcessingState;
import com.ryanheise.audioservice.AudioService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceJobTest {
    private static final String CHANNEL = "com.ryanheise.audio_service.handler.methods";

    /** The Dart client's configure starts the media service; the media item and a playing state become the session's metadata and state and the media notification; stopService removes it. */
    @Test
    public void mediaItemAndStateDriveTheNotificationUntilStopped() {
        AppHarness app = new AppHarness();
        assertEquals("success", app.call("com.ryanheise.audio_service.client.methods", "configure", Map.of("config", Map.of())).kind);
        AudioService service = AudioService.instance;
        assertTrue(com.ryanheise.audioservice.AudioServicePlugin.flutterReady);
        NotificationManager notifications =
                (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        Map<String, Object> item = new HashMap<>();
        item.put("id", "song-1");
        item.put("title", "Night Train");
        item.put("artist", "Ada");
        item.put("duration", 215000);
        assertEquals("success", app.call(CHANNEL, "setMediaItem", Collections.singletonMap("mediaItem", item)).kind);

        Map<String, Object> pause = new HashMap<>();
        pause.put("androidIcon", "drawable/pause");
        pause.put("label", "Pause");
        pause.put("action", 1);
        Map<String, Object> state = new HashMap<>();
        state.put("processingState", 3);
        state.put("playing", true);
        state.put("controls", Collections.singletonList(pause));
        state.put("androidCompactActionIndices", List.of(0));
        state.put("systemActions", List.of(18));
        state.put("updatePosition", 42000);
        state.put("bufferedPosition", 60000);
        state.put("speed", 1.0);
        state.put("repeatMode", 0);
        state.put("shuffleMode", 0);
        state.put("captioningEnabled", false);
        state.put("queueIndex", 0);
        assertEquals("success", app.call(CHANNEL, "setState", Collections.singletonMap("state", state)).kind);

        assertEquals(215000L, service.mediaMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertEquals(AudioProcessingState.ready, service.processingState);
        assertTrue(service.playing);

        Notification shown = shadowOf(notifications).getNotification(AudioService.NOTIFICATION_ID);
        assertEquals("Night Train", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ada", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shown.actions.length);
        assertEquals("Pause", shown.actions[0].title);
        assertTrue(service.foreground);

        assertEquals("success", app.call(CHANNEL, "stopService", null).kind);
        assertNull(shadowOf(notifications).getNotification(AudioService.NOTIFICATION_ID));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
