package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicOverlayJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/music_overlay";

    @Before
    public void freshEngine() {
        FreshProcess.start();
    }

    /**
     * With a visible state and the overlay permission, leaving the app shows the mini-player;
     * a tap expands it, its play button sends toggle{identity} to Dart (previous, which the state
     * does not allow, sends nothing), › collapses it to the small player, and its restore button reopens MainActivity,
     * which comes back to Dart as restore and hides the mini-player.
     */
    @Test
    public void miniPlayerShowsInTheBackgroundAndSendsItsButtonsToDart() {
        AppHarness app = new AppHarness();
        AndroidSide.grant(Manifest.permission.SYSTEM_ALERT_WINDOW);
        Map<String, Object> state = new HashMap<>();
        state.put("visible", true);
        state.put("identity", "track-7");
        state.put("text", "Song — Artist");
        state.put("title", "Song");
        state.put("subtitle", "Artist");
        state.put("playing", false);
        state.put("canToggle", true);
        state.put("accent", 0xff3366ccL);
        state.put("surface", 0xffffffffL);
        state.put("textColor", 0xff000000L);
        DartExecutor.Reply update = app.call(CHANNEL, "update", state);
        assertEquals("success", update.kind);
        assertFalse(AndroidSide.screen().contains("Song — Artist"));

        AndroidSide.background();
        assertTrue(AndroidSide.screen().startsWith("overlay "));
        assertTrue(AndroidSide.screen().contains("\"Song — Artist\""));
        AndroidSide.tap("Song — Artist");
        int mark = app.dart.messagesToDart().size();
        AndroidSide.tap("上一首");
        AndroidSide.tap("播放");
        List<DartExecutor.Message> sent = app.dart.messagesToDart();
        assertEquals(mark + 1, sent.size());
        assertEquals(CHANNEL, sent.get(mark).channel);
        assertEquals("toggle", sent.get(mark).method);
        assertEquals(Map.of("identity", "track-7"), sent.get(mark).arguments);

        // Collapsed, the window shrinks back to the 56 dp player at the right edge.
        AndroidSide.tap("›");
        assertTrue(AndroidSide.screen().startsWith("overlay [256,294][312,350]\n  SwipeDismissLayout \"Song — Artist\" [256,294][312,350] enabled\n"));
        assertFalse(AndroidSide.screen().contains("播放"));
        AndroidSide.tap("Song — Artist");
        AndroidSide.tap("返回播放器");
        assertFalse(AndroidSide.screen().contains("Song — Artist"));
        assertTrue(AndroidSide.screen().startsWith("activity com.quatetra.azruiyoi.MainActivity"));
        sent = app.dart.messagesToDart();
        DartExecutor.Message restore = sent.get(sent.size() - 1);
        assertEquals(CHANNEL, restore.channel);
        assertEquals("restore", restore.method);
        assertEquals(Map.of("identity", "track-7"), restore.arguments);
    }
}
