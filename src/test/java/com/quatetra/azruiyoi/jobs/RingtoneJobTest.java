package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneJobTest {
    /**
     * The stored ringtone is read with its own notification channel, and reset removes file, channel and
     * selection. Import takes only a file in the cache that has an audio track: one outside the cache and one
     * with no audio are refused and leave no copy; a WAV file is copied in and becomes the selection.
     */
    @Test
    public void storedRingtoneIsReportedAndResetToTheDefault() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "incoming_call_ringtone");
        folder.mkdirs();
        File tone = new File(folder, "tone-1.mp3");
        try (FileOutputStream out = new FileOutputStream(tone)) {
            out.write(new byte[] {1, 2, 3});
        }
        context.getSharedPreferences("incoming_call_ringtone", Context.MODE_PRIVATE).edit()
            .putString("file", "tone-1.mp3").putString("name", "Bells").commit();
        AppHarness app = new AppHarness();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        DartExecutor.Reply current = app.call(CapabilityPlugin.CHANNEL, "getIncomingCallRingtone", null);
        assertEquals(String.valueOf(current), "success", current.kind);
        assertEquals(Map.of("custom", true, "name", "Bells", "channelId", "incoming_call_ringtone_tone-1.mp3",
            "fileName", "tone-1.mp3"), current.value);
        assertNotNull(notifications.getNotificationChannel("incoming_call_ringtone_tone-1.mp3"));

        DartExecutor.Reply reset = app.call(CapabilityPlugin.CHANNEL, "resetIncomingCallRingtone", null);
        assertEquals(String.valueOf(reset), "success", reset.kind);
        assertEquals(false, ((Map<?, ?>) reset.value).get("custom"));
        assertFalse(tone.exists());
        assertNull(notifications.getNotificationChannel("incoming_call_ringtone_tone-1.mp3"));

        File outside = DartSide.write("files/elsewhere.mp3", new byte[] {1});
        DartExecutor.Reply imported = app.call(CapabilityPlugin.CHANNEL, "importIncomingCallRingtone",
            Map.of("filePath", outside.getAbsolutePath(), "name", "x"));
        assertEquals("TOOL_EXECUTION_FAILED", imported.errorCode);
        File silent = DartSide.write("cache/picked/silent.mp3", new byte[] {1, 2});
        DartExecutor.Reply noAudio = app.call(CapabilityPlugin.CHANNEL, "importIncomingCallRingtone",
            Map.of("filePath", silent.getAbsolutePath(), "name", "x"));
        assertEquals("TOOL_EXECUTION_FAILED", noAudio.errorCode);
        assertEquals(0, folder.list().length);

        File wav = DartSide.write("cache/picked/tone.wav", DartSide.wav(8000, new short[] {0, 8192, 0, -8192}));
        DartExecutor.Reply picked = app.call(CapabilityPlugin.CHANNEL, "importIncomingCallRingtone",
            Map.of("filePath", wav.getAbsolutePath(), "name", "Tone"));
        assertEquals(String.valueOf(picked), "success", picked.kind);
        String fileName = folder.list()[0];
        assertEquals(Map.of("custom", true, "name", "Tone", "channelId", "incoming_call_ringtone_" + fileName,
            "fileName", fileName), picked.value);
        assertEquals(picked.value, app.call(CapabilityPlugin.CHANNEL, "getIncomingCallRingtone", null).value);
    }
}
