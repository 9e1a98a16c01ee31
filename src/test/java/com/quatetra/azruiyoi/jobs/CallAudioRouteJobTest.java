package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAudioRouteJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/call_audio_device";

    /** begin takes the call route into communication mode for its owner; end by that owner restores it. */
    @Test
    public void aCallOwnsTheAudioRouteFromBeginToEnd() {
        AppHarness app = new AppHarness();
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        DartExecutor.Reply outputs = app.call(CHANNEL, "outputs", null);
        assertEquals("success", outputs.kind);
        assertTrue(outputs.value instanceof List);

        DartExecutor.Reply begin = app.call(CHANNEL, "begin", Collections.singletonMap("owner", "call-1"));
        assertEquals("success", begin.kind);
        assertEquals("active", ((Map<?, ?>) begin.value).get("status"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        DartExecutor.Reply stranger = app.call(CHANNEL, "end", Collections.singletonMap("owner", "call-2"));
        assertEquals("rejected", ((Map<?, ?>) stranger.value).get("status"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        DartExecutor.Reply end = app.call(CHANNEL, "end", Collections.singletonMap("owner", "call-1"));
        assertEquals("success", end.kind);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) end.value).get("accepted"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
