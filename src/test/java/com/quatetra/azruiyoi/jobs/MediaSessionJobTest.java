package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15-J18: the together-listen media session bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/together_listen_media_session";
    private static final String EVENTS = "com.quatetra.azruiyoi/together_listen_media_session_events";

    private final Application context = RuntimeEnvironment.getApplication();

    private MediaSession playingSession(long actions) {
        MediaSession session = new MediaSession(context, "player");
        MediaMetadata metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Someone")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000L)
                .build();
        PlaybackState state = new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 12_000L, 1f)
                .setActions(actions)
                .build();
        session.setMetadata(metadata);
        session.setPlaybackState(state);
        session.setActive(true);
        // Robolectric's controller does not read the session back: it is told the same state.
        MediaController controller = session.getController();
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf(controller).setMetadata(metadata);
        shadowOf(controller).setPlaybackState(state);
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(manager).addController(controller);
        return session;
    }

    private static String idOf(MediaController controller) {
        return controller.getPackageName() + ":" + Integer.toUnsignedString(controller.getSessionToken().hashCode(), 16);
    }

    @Test
    public void notificationAccessIsReportedAndItsSettingsOpen() {
        AppHarness app = new AppHarness();
        assertEquals(Boolean.FALSE, app.call(CHANNEL, "hasNotificationAccess", null).value);
        assertEquals("NOTIFICATION_ACCESS_REQUIRED", app.call(CHANNEL, "listActiveSessions", null).errorCode);
        AndroidSide.grant(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "hasNotificationAccess", null).value);

        DartExecutor.Reply open = app.call(CHANNEL, "openNotificationAccessSettings", null);
        assertEquals("success", open.kind);
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
    }

    @Test
    public void installedMusicAppIsListedAndLaunched() {
        AndroidSide.app(Map.of("packageName", "com.example.player", "label", "Example Player", "music", true));
        AndroidSide.app(Map.of("packageName", "com.example.notes", "label", "Notes"));

        AppHarness app = new AppHarness();
        List<?> apps = (List<?>) app.call(CHANNEL, "listMusicApps", null).value;
        assertEquals(1, apps.size());
        Map<?, ?> listed = (Map<?, ?>) apps.get(0);
        assertEquals("com.example.player", listed.get("packageName"));
        assertEquals("Example Player", listed.get("label"));

        DartExecutor.Reply launched = app.call(CHANNEL, "launchMusicApp",
                Collections.singletonMap("packageName", "com.example.player"));
        assertEquals(Boolean.TRUE, launched.value);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals("com.example.player", started.getComponent().getPackageName());
    }

    @Test
    public void activeSessionIsListedSelectedAndPushedToListeners() {
        MediaSession session = playingSession(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE);
        String id = idOf(session.getController());
        AppHarness app = new AppHarness();
        assertEquals("success", app.call(EVENTS, "listen", null).kind);
        AndroidSide.grant(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);

        List<?> sessions = (List<?>) app.call(CHANNEL, "listActiveSessions", null).value;
        assertEquals(1, sessions.size());
        assertEquals(id, ((Map<?, ?>) sessions.get(0)).get("id"));

        DartExecutor.Reply selected = app.call(CHANNEL, "selectSession", Collections.singletonMap("sessionId", id));
        assertEquals("success", selected.kind);
        Map<?, ?> state = (Map<?, ?>) selected.value;
        assertEquals("Blue Song", state.get("title"));
        assertEquals("playing", state.get("phase"));
        boolean pushed = false;
        for (DartExecutor.Message message : app.dart.messagesToDart()) {
            if (message.channel.equals(EVENTS) && message.arguments instanceof Map
                    && id.equals(((Map<?, ?>) message.arguments).get("id"))) pushed = true;
        }
        assertTrue("the selection reaches the event stream", pushed);
    }

    @Test
    public void controlIsCheckedAgainstTheOtherAppsPlayback() {
        MediaSession session = playingSession(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE);
        AppHarness app = new AppHarness();
        AndroidSide.grant(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        app.call(CHANNEL, "selectSession", Collections.singletonMap("sessionId", idOf(session.getController())));

        // Play on a player that is already playing needs no command and is confirmed at once.
        Map<?, ?> play = (Map<?, ?>) app.call(CHANNEL, "control", Collections.singletonMap("action", "play")).value;
        assertEquals(Boolean.TRUE, play.get("success"));
        assertEquals("already_at_target", play.get("reasonCode"));
        assertEquals("playing", ((Map<?, ?>) play.get("state")).get("phase"));

        // Next is refused because the player does not offer it.
        Map<?, ?> next = (Map<?, ?>) app.call(CHANNEL, "control", Collections.singletonMap("action", "next")).value;
        assertEquals(Boolean.FALSE, next.get("success"));
        assertEquals("action_unsupported", next.get("reasonCode"));
    }
}
