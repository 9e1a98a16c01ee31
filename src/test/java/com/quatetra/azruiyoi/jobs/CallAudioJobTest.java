package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import app.input.ComponentHolder;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.CallSoftwareAec;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAudioJobTest {
    private static final String PCM = "com.quatetra.azruiyoi/call_pcm_output";
    private static final String CAPTURE = "com.quatetra.azruiyoi/call_capture";

    private static List<Map<?, ?>> events(AppHarness app, String channel) {
        return app.dart.messagesToDart().stream()
                .filter(m -> m.channel.equals(channel) && m.method.equals("event"))
                .map(m -> (Map<?, ?>) m.arguments)
                .collect(Collectors.toList());
    }

    private static Map<String, Object> epoch(long generation, long epoch) {
        Map<String, Object> args = new HashMap<>();
        args.put("playbackId", 11);
        args.put("epoch", epoch);
        args.put("generation", generation);
        return args;
    }

    /** Waits until the events channel has sent the playback state named, and returns that event. */
    private static Map<?, ?> awaitState(AppHarness app, String state) {
        for (int i = 0; i < 200; i++) {
            for (Map<?, ?> e : events(app, PCM + "/events")) if (state.equals(e.get("state"))) return e;
            DartSide.waitFor(50);
        }
        throw new AssertionError("no " + state + " event in " + events(app, PCM + "/events"));
    }

    private static long frames(Map<?, ?> event, String key) {
        return ((Number) event.get(key)).longValue();
    }

    /**
     * A listener's generation, prepare, a second of PCM pushed in 100 ms pieces, end of stream, then the track
     * plays it all at its rate, never starved; a second listen ends an open playback for want of a listener.
     */
    @Test
    public void pcmPlaybackPlaysWhatWasPushedToCompletion() {
        AppHarness app = new AppHarness();
        assertEquals("success", app.call(PCM + "/events", "listen", null).kind);
        Map<?, ?> ready = events(app, PCM + "/events").get(0);
        assertEquals("ready", ready.get("type"));
        long generation = ((Number) ready.get("generation")).longValue();

        // A call made for an older listener is refused.
        Map<String, Object> stale = epoch(generation - 1, 1);
        stale.put("sampleRate", 16000);
        assertEquals("PCM_STALE", app.call(PCM, "prepare", stale).errorCode);

        Map<String, Object> prepare = epoch(generation, 1);
        prepare.put("sampleRate", 16000);
        prepare.put("channels", 1);
        DartExecutor.Reply prepared = app.call(PCM, "prepare", prepare);
        assertEquals("success", prepared.kind);
        assertEquals(16000, ((Map<?, ?>) prepared.value).get("sampleRate"));
        assertEquals(1, ((Map<?, ?>) prepared.value).get("channels"));

        Map<String, Object> push = epoch(generation, 1);
        push.put("pcm", new byte[3200]);
        for (int i = 0; i < 10; i++) assertEquals("success", app.call(PCM, "push", push).kind);
        // A chunk that is not whole frames is a format error.
        push.put("pcm", new byte[3]);
        assertEquals("PCM_FORMAT", app.call(PCM, "push", push).errorCode);
        assertEquals("success", app.call(PCM, "endOfStream", epoch(generation, 1)).kind);

        Map<?, ?> completed = awaitState(app, "completed");
        assertEquals(16000L, frames(completed, "writtenFrames"));
        assertEquals(16000L, frames(completed, "playedFrames"));
        // A progress event each 250 ms, about 4000 frames on at 16 kHz.
        List<Long> progress = events(app, PCM + "/events").stream().filter(e -> "progress".equals(e.get("state")))
                .map(e -> frames(e, "playedFrames")).collect(Collectors.toList());
        assertTrue(progress.toString(), progress.size() >= 3);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), Math.abs(progress.get(i) - progress.get(i - 1) - 4000) <= 250);
        }
        assertTrue(events(app, PCM + "/events").stream().noneMatch(e -> "buffering".equals(e.get("state"))));
        // Stop after the end answers the final state.
        assertEquals(completed, app.call(PCM, "stop", epoch(generation, 1)).value);

        Map<String, Object> next = epoch(generation, 2);
        next.put("sampleRate", 16000);
        app.call(PCM, "prepare", next);
        app.call(PCM + "/events", "listen", null);
        DartSide.waitFor(50);
        assertEquals("PCM_NO_LISTENER", ((Map<?, ?>) ComponentHolder.component.lastEvent.getSecond()).get("code"));
        assertEquals(generation + 2, ((Number) events(app, PCM + "/events").get(events(app, PCM + "/events").size() - 1).get("generation")).longValue());
    }

    /** pause holds the played frames, resume plays on; stop cancels with the final state. */
    @Test
    public void pcmPlaybackPausesResumesAndStops() {
        AppHarness app = new AppHarness();
        app.call(PCM + "/events", "listen", null);
        Map<String, Object> prepare = epoch(1, 1);
        prepare.put("sampleRate", 16000);
        app.call(PCM, "prepare", prepare);
        Map<String, Object> push = epoch(1, 1);
        push.put("pcm", new byte[3200]);
        app.call(PCM, "push", push);
        app.call(PCM, "push", push);
        awaitState(app, "started");

        assertEquals("success", app.call(PCM, "pause", epoch(1, 1)).kind);
        long held = frames(awaitState(app, "paused"), "playedFrames");
        DartSide.waitFor(500);
        assertEquals("success", app.call(PCM, "resume", epoch(1, 1)).kind);
        assertEquals(held, frames(awaitState(app, "resumed"), "playedFrames"));
        for (int i = 0; i < 200 && events(app, PCM + "/events").stream()
                .noneMatch(e -> "progress".equals(e.get("state")) && frames(e, "playedFrames") > held); i++) {
            DartSide.waitFor(50);
        }

        Map<?, ?> last = (Map<?, ?>) app.call(PCM, "stop", epoch(1, 1)).value;
        assertEquals("cancelled", last.get("state"));
        assertEquals("PCM_CANCELLED", last.get("code"));
        assertEquals(3200L, frames(last, "writtenFrames"));
        assertTrue(frames(last, "playedFrames") > held);
    }

    /** prepareFile decodes an MP3 file (about 1 s, 16 kHz mono) and plays it all at the file's rate. */
    @Test
    public void pcmPlaybackPlaysAnMp3File() throws IOException {
        AppHarness app = new AppHarness();
        app.call(PCM + "/events", "listen", null);
        File mp3 = DartSide.write("files/tone.mp3", getClass().getResourceAsStream("tone.mp3").readAllBytes());
        Map<String, Object> prepare = epoch(1, 1);
        prepare.put("path", mp3.getAbsolutePath());
        DartExecutor.Reply prepared = app.call(PCM, "prepareFile", prepare);
        assertEquals(String.valueOf(prepared), Map.of("sampleRate", 16000, "channels", 1), prepared.value);

        Map<?, ?> completed = awaitState(app, "completed");
        assertTrue(String.valueOf(completed), frames(completed, "writtenFrames") >= 16000);
        assertEquals(frames(completed, "writtenFrames"), frames(completed, "playedFrames"));
        List<Object> states = events(app, PCM + "/events").stream().map(e -> e.get("state")).distinct().collect(Collectors.toList());
        assertEquals(Arrays.asList(null, "prepared", "started", "progress", "completed"), states);
    }

    /** Without RECORD_AUDIO (no microphone here) start is refused and nothing is captured. */
    @Test
    public void captureWithoutMicrophonePermissionIsRefused() {
        AppHarness app = new AppHarness();
        app.call(CAPTURE + "/events", "listen", null);
        Map<String, Object> args = new HashMap<>();
        args.put("epoch", 5);
        DartExecutor.Reply start = app.call(CAPTURE, "start", args);
        assertEquals("error", start.kind);
        assertEquals("CAPTURE_PERMISSION_DENIED", start.errorCode);
        // Stopping a capture that never ran answers at once.
        DartExecutor.Reply stop = app.call(CAPTURE, "stop", args);
        assertEquals("success", stop.kind);
        assertNull(stop.value);
        assertEquals("CAPTURE_INVALID_ARGUMENT", app.call(CAPTURE, "start", new HashMap<>()).errorCode);
        assertTrue(events(app, CAPTURE + "/events").isEmpty());
    }

    /** With the microphone granted, frames go out as events through the echo canceller (unsupported here) until stop. */
    @Test
    public void captureSendsFramesUntilStopped() {
        AppHarness app = new AppHarness();
        AndroidSide.grant(Manifest.permission.RECORD_AUDIO);
        app.call(CAPTURE + "/events", "listen", null);
        Map<String, Object> args = new HashMap<>();
        args.put("epoch", 6);
        DartExecutor.Reply start = app.call(CAPTURE, "start", args);
        assertEquals(start.toString(), "success", start.kind);
        assertEquals("unsupported", CallSoftwareAec.status);
        for (int i = 0; i < 1000 && events(app, CAPTURE + "/events").isEmpty(); i++) DartSide.waitFor(10);
        Map<?, ?> frame = events(app, CAPTURE + "/events").get(0);
        assertEquals("frame", frame.get("type"));
        assertEquals(6L, ((Number) frame.get("epoch")).longValue());
        assertEquals(640, ((byte[]) frame.get("bytes")).length);
        DartExecutor.Reply stop = app.call(CAPTURE, "stop", args);
        assertEquals(stop.toString(), "success", stop.kind);
        assertEquals("inactive", CallSoftwareAec.status);
    }
}
