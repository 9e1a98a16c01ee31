package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.os.StatFs;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoicePermissionsJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/voice_permissions";

    /** J26: the rationale answer for RECORD_AUDIO, and the app-details screen for microphone access. */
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

    /** J27: BLUETOOTH_CONNECT is asked with request 4102, a second ask waits its turn, and the grant answers true. */
    @Test
    public void bluetoothConnectIsRequestedAndTheGrantAnswersTheCaller() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply first = app.dart.dartCall(CHANNEL, "requestBluetoothConnect", null);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(4102, request.requestCode);
        assertEquals("android.permission.BLUETOOTH_CONNECT", request.requestedPermissions[0]);
        assertEquals(false, first.done);

        assertEquals("REQUEST_IN_PROGRESS", app.call(CHANNEL, "requestBluetoothConnect", null).errorCode);

        app.activity.onRequestPermissionsResult(4102, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("success", first.kind);
        assertEquals(Boolean.TRUE, first.value);
    }

    /** J28: a voice message inside the app's data dir is decoded into 256 peaks. */
    @Test
    public void voiceWaveformIsReadFromAnAppFile() throws IOException {
        AppHarness app = new AppHarness();
        File voice = new File(app.activity.getFilesDir(), "voice/message.m4a");
        voice.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        // One second of 16-bit mono PCM at 8 kHz: silent first half, half-scale second half.
        ByteBuffer pcm = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000; i++) pcm.putShort((short) (i < 4000 ? 0 : 16384));
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.getPath()), format, pcm.array());
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(16000, 16000,
                (in, out) -> out.put(in)));

        DartExecutor.Reply reply = app.call(CHANNEL, "readVoiceWaveform",
                Collections.singletonMap("path", voice.getPath()));
        assertEquals("success", reply.kind);
        List<?> peaks = (List<?>) reply.value;
        assertEquals(256, peaks.size());
        assertEquals(0.0, (Double) peaks.get(10), 1e-9);
        assertEquals(0.5, (Double) peaks.get(250), 1e-9);
    }

    /** J29: the free bytes of the volume that holds files/. */
    @Test
    public void availableStorageIsTheFreeSpaceOfTheFilesVolume() {
        AppHarness app = new AppHarness();
        ShadowStatFs.registerStats(app.activity.getFilesDir(), 1000, 250, 250);
        long expected = new StatFs(app.activity.getFilesDir().getAbsolutePath()).getAvailableBytes();
        assertTrue(expected > 0);
        DartExecutor.Reply reply = app.call(CHANNEL, "getAvailableStorageBytes", null);
        assertEquals(expected, ((Number) reply.value).longValue());
    }
}
