package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalLinksJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/legal_links";

    /** openUrl views an http(s) link; openInBrowser forces a browser and refuses local hosts. */
    @Test
    public void linksOpenInAViewIntentAndBadOrLocalLinksAreRefused() {
        AppHarness app = new AppHarness();

        DartExecutor.Reply open = app.call(CHANNEL, "openUrl",
                Collections.singletonMap("url", "https://example.org/terms"));
        assertEquals(Boolean.TRUE, open.value);
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/terms", view.getDataString());
        assertNull(view.getSelector());

        DartExecutor.Reply browser = app.call(CHANNEL, "openInBrowser",
                Collections.singletonMap("url", "HTTPS://example.org/privacy"));
        assertEquals(Boolean.TRUE, browser.value);
        Intent forced = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("https://example.org/privacy", forced.getDataString());
        assertNotNull(forced.getSelector());
        assertEquals("https://", forced.getSelector().getDataString());
        assertEquals(true, forced.hasCategory(Intent.CATEGORY_BROWSABLE));

        DartExecutor.Reply local = app.call(CHANNEL, "openInBrowser",
                Collections.singletonMap("url", "http://localhost:8080/"));
        assertEquals("INVALID_URL", local.errorCode);
        DartExecutor.Reply scheme = app.call(CHANNEL, "openUrl",
                Collections.singletonMap("url", "javascript:alert(1)"));
        assertEquals("INVALID_URL", scheme.errorCode);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
