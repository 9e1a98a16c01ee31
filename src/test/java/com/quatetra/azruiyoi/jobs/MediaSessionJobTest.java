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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The together-listen media session bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/together_listen_media_session";
    private static final String EVENTS = "com.quatetra.azruiyoi/together_listen_media_session_events";

    private final Application context = RuntimeEnvironment.getApplication();

    private static final String PLAYER = "{'packageName':'com.example.player','title':'Blue Song','artist':'Someone',"
            + "'durationMs':200000,'state':'playing','positionMs':12000";

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String text) throws Exception {
        return (Map<String, Object>) DartSide.fromJson(new JSONObject(text));
    }

    /** The id the app gives the session of the package, as listed. */
    private static String idOf(AppHarness app, String packageName) {
        for (Object session : (List<?>) app.call(CHANNEL, "listActiveSessions", null).value) {
            if (packageName.equals(((Map<?, ?>) session).get("packageName"))) return (String) ((Map<?, ?>) session).get("id");
        }
        return null;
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
    public void activeSessionIsListedSelectedAndPushedToListeners() throws Exception {
        AndroidSide.session(json(PLAYER + "}"));
        AndroidSide.session(json("{'packageName':'com.example.radio','title':'News','state':'paused'}"));
        AppHarness app = new AppHarness();
        assertEquals("success", app.call(EVENTS, "listen", null).kind);
        AndroidSide.grant(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);

        assertEquals(2, ((List<?>) app.call(CHANNEL, "listActiveSessions", null).value).size());
        String id = idOf(app, "com.example.player");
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

        // The player's app ends its session: the listener hears it, and the selection is lost.
        AndroidSide.session(json("{'packageName':'com.example.player','gone':true}"));
        List<DartExecutor.Message> messages = app.dart.messagesToDart();
        assertEquals("session_lost", ((Map<?, ?>) messages.get(messages.size() - 1).arguments).get("event"));
        assertEquals("session_not_found", ((Map<?, ?>) app.call(CHANNEL, "refreshSelected", null).value).get("reasonCode"));
        assertEquals(1, ((List<?>) app.call(CHANNEL, "listActiveSessions", null).value).size());
    }

    @Test
    public void controlIsCheckedAgainstTheOtherAppsPlayback() throws Exception {
        AndroidSide.session(json(PLAYER + ",'queue':[{'title':'Red Song','artist':'Other','durationMs':180000}]}"));
        AppHarness app = new AppHarness();
        AndroidSide.grant(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        app.call(CHANNEL, "selectSession", Collections.singletonMap("sessionId", idOf(app, "com.example.player")));

        // Play on a player that is already playing needs no command and is confirmed at once.
        Map<?, ?> play = control(app, "play", null);
        assertEquals(Boolean.TRUE, play.get("success"));
        assertEquals("already_at_target", play.get("reasonCode"));
        assertEquals("playing", ((Map<?, ?>) play.get("state")).get("phase"));

        // Next is confirmed once the player plays the next track; there is none after it, so next is then refused.
        Map<?, ?> next = control(app, "next", null);
        assertEquals("confirmed", next.get("reasonCode"));
        assertEquals("Red Song", ((Map<?, ?>) next.get("state")).get("title"));
        next = control(app, "next", null);
        assertEquals(Boolean.FALSE, next.get("success"));
        assertEquals("action_unsupported", next.get("reasonCode"));

        Map<?, ?> seek = control(app, "seekTo", 60_000);
        assertEquals("confirmed", seek.get("reasonCode"));
        Map<?, ?> pause = control(app, "pause", null);
        assertEquals("confirmed", pause.get("reasonCode"));
        assertEquals("paused", ((Map<?, ?>) pause.get("state")).get("phase"));
    }

    private static Map<?, ?> control(AppHarness app, String action, Integer positionMs) {
        Map<String, Object> args = new java.util.HashMap<>();
        args.put("action", action);
        if (positionMs != null) args.put("positionMs", positionMs);
        return (Map<?, ?>) app.call(CHANNEL, "control", args).value;
    }
}
