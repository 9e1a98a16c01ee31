package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherBadgeJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/launcher_badge";

    /** The badge shows the unread count until the launcher shortcut clears that same unread set. */
    @Test
    public void badgeCountIsHiddenOnceTheShortcutClearedTheUnreadSet() {
        AppHarness app = new AppHarness();
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "isAppForeground", null).value);
        AndroidSide.background();
        assertEquals(Boolean.FALSE, app.call(CHANNEL, "isAppForeground", null).value);
        AndroidSide.foreground();
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "isAppForeground", null).value);

        DartExecutor.Reply first = app.call(CHANNEL, "sync", Map.of("count", 2, "unreadKeys", List.of("m1", "m2")));
        assertEquals(String.valueOf(first), "success", first.kind);
        assertEquals(2, ((Map<?, ?>) first.value).get("count"));
        assertEquals(Set.of("m1", "m2"), app.activity.getSharedPreferences("launcher_badge_visibility", Context.MODE_PRIVATE)
            .getStringSet("last_unread", null));

        // From the home screen, the shortcut clears the badge, then opens the app.
        AndroidSide.background();
        AndroidSide.shortcut("clear_badge");
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "isAppForeground", null).value);

        DartExecutor.Reply again = app.call(CHANNEL, "sync", Map.of("count", 2, "unreadKeys", List.of("m2", "m1")));
        assertEquals(0, ((Map<?, ?>) again.value).get("count"));
        DartExecutor.Reply newer = app.call(CHANNEL, "sync", Map.of("count", 3, "unreadKeys", List.of("m1", "m2", "m3")));
        assertEquals(3, ((Map<?, ?>) newer.value).get("count"));
    }
}
