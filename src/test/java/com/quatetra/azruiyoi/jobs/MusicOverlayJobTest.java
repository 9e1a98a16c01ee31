package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MusicOverlayJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/music_overlay";

    @Before
    public void freshEngine() {
        FreshProcess.start();
    }

    /**
     * J7: with a visible state and the overlay permission, leaving the app shows the mini-player;
     * a tap expands it, its play button sends toggle{identity} to Dart, and its restore button
     * reopens MainActivity, which comes back to Dart as restore and hides the mini-player.
     */
    @Test
    public void miniPlayerShowsInTheBackgroundAndSendsItsButtonsToDart() {
        ShadowSettings.setCanDrawOverlays(true);
        AppHarness app = new AppHarness();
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
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> inApp = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews());
        for (View view : inApp) assertNull(find(view, "Song — Artist"));

        AndroidSide.background();
        List<View> shown = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews());
        shown.removeAll(inApp);
        assertEquals(1, shown.size());
        View player = shown.get(0);
        assertEquals("Song — Artist", player.getContentDescription());

        tap(player);
        shadowOf(Looper.getMainLooper()).idle();
        int mark = app.dart.messagesToDart().size();
        View play = find(player, "播放");
        assertNotNull(play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DartExecutor.Message toggle = app.dart.messagesToDart().get(mark);
        assertEquals(CHANNEL, toggle.channel);
        assertEquals("toggle", toggle.method);
        assertEquals(Map.of("identity", "track-7"), toggle.arguments);

        find(player, "返回播放器").performClick();
        AndroidSide.settle();
        assertNull(player.getParent());
        List<DartExecutor.Message> sent = app.dart.messagesToDart();
        DartExecutor.Message restore = sent.get(sent.size() - 1);
        assertEquals(CHANNEL, restore.channel);
        assertEquals("restore", restore.method);
        assertEquals(Map.of("identity", "track-7"), restore.arguments);
    }

    /** A finger tap on the window's root: down, then up at the same place. */
    private static void tap(View root) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4f, 4f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 4f, 4f, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static View find(View root, String description) {
        List<View> pending = new ArrayList<>();
        pending.add(root);
        while (!pending.isEmpty()) {
            View view = pending.remove(0);
            if (description.contentEquals(String.valueOf(view.getContentDescription()))) return view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) pending.add(group.getChildAt(i));
            }
        }
        return null;
    }
}
