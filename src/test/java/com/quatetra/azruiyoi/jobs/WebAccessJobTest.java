package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** J42-J43: page reading for the assistant (its refusal path, no network here) and network availability. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    private static Map<String, Object> read(String url, String callId) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("callId", callId);
        return args;
    }

    @Test
    public void pageReadingRefusesAddressesThatAreNotPublicHttps() {
        AppHarness app = new AppHarness();
        // Refused before any lookup: a local name, and a plain-http address.
        DartExecutor.Reply local = app.call(CAPABILITY, "browserReadPage", read("https://printer.local/status", "call-1"));
        assertEquals(local.toString(), "URL_NOT_ALLOWED", local.errorCode);
        DartExecutor.Reply plain = app.call(CAPABILITY, "browserReadPage", read("http://example.invalid/", "call-2"));
        assertEquals(plain.toString(), "URL_NOT_ALLOWED", plain.errorCode);
        DartExecutor.Reply empty = app.call(CAPABILITY, "browserReadPage", read("  ", "call-3"));
        assertEquals("INVALID_ARGUMENT", empty.errorCode);
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("callId", "call-1");
        DartExecutor.Reply cancelled = app.call(CAPABILITY, "cancelBrowserCall", cancel);
        assertEquals("success", cancelled.kind);
    }

    @Test
    public void networkAvailabilityFollowsTheActiveNetwork() {
        AppHarness app = new AppHarness();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);

        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "getNetworkAvailability", null).value);

        NetworkCapabilities captive = ShadowNetworkCapabilities.newInstance();
        shadowOf(captive).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), captive);
        DartExecutor.Reply unvalidated = app.call(CAPABILITY, "getNetworkAvailability", null);
        assertEquals("success", unvalidated.kind);
        assertNull(unvalidated.value);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(Boolean.FALSE, app.call(CAPABILITY, "getNetworkAvailability", null).value);
    }
}
