package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.capability.adapters.NotificationCollectorService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** J15-J18: the together-listen media session bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/together_listen_media_session";
    private static final String EVENTS = "com.quatetra.azruiyoi/together_listen_media_session_events";

    private final Application context = RuntimeEnvironment.getApplication();

    private void grantNotificationAccess() {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationCollectorService.class).flattenToString());
    }

    private MediaSession playingSession(long actions) {
        MediaSession session = new MediaSession(context, "player");
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Someone")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000L)
                .build());
        session.setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 12_000L, 1f)
                .setActions(actions)
                .build());
        session.setActive(true);
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(manager).addController(session.getController());
        return session;
    }

    private static String idOf(MediaController controller) {
        return controller.getPackageName() + ":" + Integer.toUnsignedString(controller.getSessionToken().hashCode(), 16);
    }

    @Test
    public void notificationAccessIsReportedAndItsSettingsOpen() {
        AppHarness app = new AppHarness();
        assertEquals(Boolean.FALSE, app.call(CHANNEL, "hasNotificationAccess", null).value);
        grantNotificationAccess();
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "hasNotificationAccess", null).value);

        DartExecutor.Reply open = app.call(CHANNEL, "openNotificationAccessSettings", null);
        assertEquals("success", open.kind);
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
    }

    @Test
    public void installedMusicAppIsListedAndLaunched() {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Example Player";
        packages.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.player.Main");
        ActivityInfo activity = packages.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = "Example Player";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(main, filter);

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
        assertEquals(main, started.getComponent());
    }

    @Test
    public void activeSessionIsListedSelectedAndPushedToListeners() {
        grantNotificationAccess();
        MediaSession session = playingSession(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE);
        String id = idOf(session.getController());
        AppHarness app = new AppHarness();
        assertEquals("success", app.call(EVENTS, "listen", null).kind);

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
    public void pauseReachesTheOtherAppAndIsConfirmed() {
        grantNotificationAccess();
        MediaSession session = playingSession(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE);
        boolean[] paused = {false};
        session.setCallback(new MediaSession.Callback() {
            @Override public void onPause() {
                paused[0] = true;
                session.setPlaybackState(new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_PAUSED, 12_500L, 0f)
                        .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE)
                        .build());
            }
        });
        AppHarness app = new AppHarness();
        app.call(CHANNEL, "selectSession", Collections.singletonMap("sessionId", idOf(session.getController())));

        Map<String, Object> args = new LinkedHashMap<>();
        args.put("action", "pause");
        DartExecutor.Reply reply = app.dart.dartCall(CHANNEL, "control", args);
        for (int i = 0; i < 40 && !reply.done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the control call is answered", reply.done);
        assertTrue("the other app got the pause", paused[0]);
        Map<?, ?> result = (Map<?, ?>) reply.value;
        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("paused", ((Map<?, ?>) result.get("state")).get("phase"));
    }
}
