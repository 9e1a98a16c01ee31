package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VoicePermissionsJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/voice_permissions";

    /** The rationale answer for RECORD_AUDIO, and the app-details screen for microphone access. */
    @Test
    public void microphoneHelpReportsTheRationaleAndOpensAppDetails() {
        AppHarness app = new AppHarness();
        shadowOf(app.activity.getPackageManager())
                .setShouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO", true);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "microphoneCanRequestAgain", null).value);

        DartExecutor.Reply settings = app.call(CHANNEL, "openMicrophoneSettings", null);
        assertEquals(Boolean.TRUE, settings.value);
        Intent details = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + app.activity.getPackageName(), details.getDataString());
    }

    /** BLUETOOTH_CONNECT is asked with request 4102, a second ask waits its turn, and the grant answers true. */
    @Test
    public void bluetoothConnectIsRequestedAndTheGrantAnswersTheCaller() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply first = app.dart.dartCall(CHANNEL, "requestBluetoothConnect", null);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(4102, request.requestCode);
        assertEquals("android.permission.BLUETOOTH_CONNECT", request.requestedPermissions[0]);
        assertEquals(false, first.done);

        assertEquals("REQUEST_IN_PROGRESS", app.call(CHANNEL, "requestBluetoothConnect", null).errorCode);

        AndroidSide.grant(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("success", first.kind);
        assertEquals(Boolean.TRUE, first.value);
    }

    /** A voice message the Dart side wrote inside the app's data dir is decoded into 256 peaks; a file with no audio gives none. */
    @Test
    public void voiceWaveformIsReadFromAnAppFile() throws IOException {
        AppHarness app = new AppHarness();
        // One second of 16-bit mono PCM at 8 kHz: silent first half, half-scale second half.
        short[] pcm = new short[8000];
        Arrays.fill(pcm, 4000, 8000, (short) 16384);
        File voice = DartSide.write("cache/voice/message.wav", DartSide.wav(8000, pcm));

        DartExecutor.Reply reply = app.call(CHANNEL, "readVoiceWaveform",
                Collections.singletonMap("path", voice.getPath()));
        assertEquals("success", reply.kind);
        List<?> peaks = (List<?>) reply.value;
        assertEquals(256, peaks.size());
        assertEquals(0.0, (Double) peaks.get(10), 1e-9);
        assertEquals(0.5, (Double) peaks.get(250), 1e-9);

        File noise = DartSide.write("cache/voice/noise.m4a", new byte[] {1, 2, 3, 4});
        assertEquals(List.of(), app.call(CHANNEL, "readVoiceWaveform", Collections.singletonMap("path", noise.getPath())).value);
    }

    /** The free bytes of the volume that holds files/, as the disk has them. */
    @Test
    public void availableStorageIsTheFreeSpaceOfTheFilesVolume() {
        AppHarness app = new AppHarness();
        long available = ((Number) app.call(CHANNEL, "getAvailableStorageBytes", null).value).longValue();
        assertTrue(String.valueOf(available), available > 0 && available <= app.activity.getFilesDir().getTotalSpace());
    }
}
