package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import app.bridge.PluginBridge;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CallAudioRouterTest {
    @Test
    public void onlyTheOwnerRoutesAndEndRestoresTheSavedState() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        Shadows.shadowOf(audioManager).setAvailableCommunicationDevices(Arrays.asList(speaker));
        CallAudioRouter router = new CallAudioRouter(new PluginBridge(context));

        router.w("call-1");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        // Another owner is turned away and the route is left alone.
        assertEquals("rejected", router.X(speaker.getId(), "call-2").status);
        assertNull(audioManager.getCommunicationDevice());

        CallRouteResult selected = router.X(speaker.getId(), "call-1");
        assertEquals("verified", selected.status);
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, selected.actual.deviceType);

        assertEquals("rejected", ((Map) router.E("call-2")).get("status"));
        Map ended = router.E("call-1");
        assertEquals("restored", ended.get("status"));
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertNull(audioManager.getCommunicationDevice());
        assertNull(router.n);
    }
}
