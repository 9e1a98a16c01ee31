package app.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.quatetra.azruiyoi.capability.adapters.NotificationCollectorService;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The media session jobs through MediaBridge, the handler of together_listen_media_session. */
@RunWith(RobolectricTestRunner.class)
public class MediaBridgeTest {
    static final class Reply implements MethodChannel.Result {
        Object value;
        String code;
        boolean done;

        @Override public void success(Object v) { value = v; done = true; }
        @Override public void error(String c, String m, Object d) { code = c; done = true; }
        @Override public void notImplemented() { code = "notImplemented"; done = true; }

        Map<?, ?> map() { return (Map<?, ?>) value; }
    }

    private static final long PLAY_PAUSE_SEEK =
            PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_SEEK_TO
                    | PlaybackState.ACTION_SKIP_TO_NEXT;

    private Application context;
    private MediaSessionManager manager;
    private MediaBridge bridge;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = context.getSystemService(MediaSessionManager.class);
        bridge = new MediaBridge();
        bridge.context = context;
        bridge.sessionManager = manager;
        bridge.mainHandler = new Handler(Looper.getMainLooper());
        bridge.componentName = new ComponentName(context, NotificationCollectorService.class);
    }

    private Reply call(String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        bridge.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    private void grantNotificationAccess() {
        setNotificationListeners(new ComponentName(context, NotificationCollectorService.class).flattenToString());
    }

    private void setNotificationListeners(String value) {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", value);
    }

    private MediaController addPlayer(String packageName, int state, String title) {
        MediaController controller = new MediaController(
                context, new MediaSession(context, packageName).getSessionToken());
        shadowOf(controller).setPackageName(packageName);
        setState(controller, state, 10_000);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title).build());
        shadowOf(manager).addController(controller);
        return controller;
    }

    private static void setState(MediaController controller, int state, long position) {
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(state, position, 1f).setActions(PLAY_PAUSE_SEEK).build());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void notificationAccessGatesTheSessions() {
        MediaController player = addPlayer("com.example.player", PlaybackState.STATE_PLAYING, "A");
        setNotificationListeners("");
        assertEquals(false, call("hasNotificationAccess", null).value);
        assertEquals("NOTIFICATION_ACCESS_REQUIRED", call("listActiveSessions", null).code);

        grantNotificationAccess();
        assertEquals(true, call("hasNotificationAccess", null).value);
        List<?> sessions = (List<?>) call("listActiveSessions", null).value;
        assertEquals("playing", ((Map<?, ?>) sessions.get(0)).get("phase"));
        call("selectSession", Map.of("sessionId", MediaBridge.sessionIdOf(player)));

        // Access withdrawn after the selection.
        setNotificationListeners("");
        assertEquals("NOTIFICATION_ACCESS_REQUIRED", call("refreshSelected", null).code);
        Map<?, ?> control = call("control", Map.of("action", "pause")).map();
        assertEquals(false, control.get("success"));
        assertEquals("notification_access_required", control.get("reasonCode"));
    }

    @Test
    public void selectsRebindsAndLosesTheSession() {
        grantNotificationAccess();
        MediaController first = addPlayer("com.example.player", PlaybackState.STATE_PLAYING, "A");
        assertEquals("INVALID_SESSION", call("selectSession", Map.of("sessionId", "  ")).code);
        assertEquals("SESSION_NOT_FOUND", call("selectSession", Map.of("sessionId", "x:1")).code);

        List<Object> events = new ArrayList<>();
        bridge.onListen(null, new EventChannel.EventSink() {
            @Override public void success(Object event) { events.add(event); }
            @Override public void error(String c, String m, Object d) {}
            @Override public void endOfStream() {}
        });
        String id = MediaBridge.sessionIdOf(first);
        assertEquals(id, call("selectSession", Map.of("sessionId", id)).map().get("id"));
        assertEquals(id, ((Map<?, ?>) events.get(0)).get("id"));

        assertEquals(false, call("refreshSelected", null).map().get("sessionRebound"));

        // Only another app's session is left: nothing is rebound.
        shadowOf(manager).clearControllers();
        addPlayer("com.example.other", PlaybackState.STATE_PLAYING, "A");
        assertEquals("session_lost", call("refreshSelected", null).map().get("event"));
        assertEquals("session_not_found", call("control", Map.of("action", "play")).map().get("reasonCode"));
    }

    @Test
    public void controlIsVerifiedAfterTheCommand() {
        grantNotificationAccess();
        MediaController player = addPlayer("com.example.player", PlaybackState.STATE_PLAYING, "A");
        call("selectSession", Map.of("sessionId", MediaBridge.sessionIdOf(player)));

        assertEquals("action_unsupported", call("control", Map.of("action", "previous")).map().get("reasonCode"));
        Map<?, ?> already = call("control", Map.of("action", "play")).map();
        assertEquals("already_at_target", already.get("reasonCode"));
        assertEquals(true, already.get("success"));

        // The player pauses: the first check, 250 ms later, confirms.
        Reply pause = call("control", Map.of("action", "pause"));
        assertFalse(pause.done);
        setState(player, PlaybackState.STATE_PAUSED, 10_000);
        idle(250);
        assertEquals("confirmed", pause.map().get("reasonCode"));
        assertEquals(1, pause.map().get("confirmationAttempts"));

        // A new track counts only once it has been seen playing twice in a row.
        setState(player, PlaybackState.STATE_PLAYING, 0);
        Reply next = call("control", Map.of("action", "next"));
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "B").build());
        idle(250);
        assertFalse(next.done);
        idle(250);
        assertEquals("confirmed", next.map().get("reasonCode"));
        assertEquals(2, next.map().get("confirmationAttempts"));

        // A seek the player never reports ends after 2000 ms.
        Reply seek = call("control", Map.of("action", "seekTo", "positionMs", 60_000));
        idle(1750);
        assertFalse(seek.done);
        idle(250);
        assertEquals(false, seek.map().get("success"));
        assertEquals("state_verification_timeout", seek.map().get("reasonCode"));
    }

    @Test
    public void listsAndOpensOnlyMusicApps() {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        addApp(packages, "com.example.zplayer", "Zed Player", ApplicationInfo.CATEGORY_UNDEFINED, true);
        addApp(packages, "com.example.radio", "alpha radio", ApplicationInfo.CATEGORY_AUDIO, false);
        addApp(packages, "com.example.notes", "Notes", ApplicationInfo.CATEGORY_UNDEFINED, false);

        List<?> apps = (List<?>) call("listMusicApps", null).value;
        assertEquals(2, apps.size());
        assertEquals("com.example.radio", ((Map<?, ?>) apps.get(0)).get("packageName"));
        assertEquals("com.example.zplayer", ((Map<?, ?>) apps.get(1)).get("packageName"));
        assertEquals(false, call("launchMusicApp", Map.of("packageName", "com.example.notes")).value);
        assertEquals(true, call("launchMusicApp", Map.of("packageName", "com.example.radio")).value);
        assertEquals("com.example.radio",
                shadowOf(context).getNextStartedActivity().getComponent().getPackageName());

        // The app opens only web links, so the song link falls back to the shared URL.
        shadowOf(context).checkActivities(true);
        String url = "https://music.douyin.com/qishui/share/track?track_id=123";
        addApp(packages, "com.luna.music", "Luna", ApplicationInfo.CATEGORY_AUDIO, false);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(new ComponentName("com.luna.music", "com.luna.music.Main"), web);
        assertEquals(true, call("openOfficialMusicUrl", Map.of("url", url)).value);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        assertEquals("com.luna.music", opened.getPackage());
        assertEquals(false, call("openOfficialMusicUrl", Map.of("url", "http://music.163.com/song?id=1")).value);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    private static void addApp(ShadowPackageManager packages, String name, String label, int category, boolean musicActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.category = category;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(name, name + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        if (musicActivity) {
            IntentFilter music = new IntentFilter(Intent.ACTION_MAIN);
            music.addCategory(Intent.CATEGORY_APP_MUSIC);
            packages.addIntentFilterForActivity(main, music);
        }
    }
}
