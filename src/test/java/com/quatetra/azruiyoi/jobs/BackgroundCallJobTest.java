package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCallJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/apk_update";

    /**
     * ChannelHandler kind 3 runs apk_update's calls on the updater's executor and posts the
     * outcome back: a failure as its known error code (code and message alike), a method it does not
     * know as notImplemented.
     */
    @Test
    public void backgroundCallsReportFailuresAndUnknownMethods() {
        AppHarness app = new AppHarness();
        Map<String, Object> incomplete = new HashMap<>();
        incomplete.put("versionCode", 7);
        DartExecutor.Reply start = app.call(CHANNEL, "start", incomplete);
        assertEquals("error", start.kind);
        assertEquals("metadata_invalid", start.errorCode);
        assertEquals("metadata_invalid", start.errorMessage);

        DartExecutor.Reply unknown = app.call(CHANNEL, "rollback", null);
        assertEquals("notImplemented", unknown.kind);
    }
}
