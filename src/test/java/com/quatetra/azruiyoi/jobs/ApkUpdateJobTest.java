package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateJobTest {
    @Test
    public void updateStatusAndNetworkAnswerOnTheUpdateChannel() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply network = app.call("com.quatetra.azruiyoi/apk_update", "network", null);
        assertEquals("success", network.kind);
        assertEquals(Boolean.FALSE, ((Map<?, ?>) network.value).get("connected"));
        DartExecutor.Reply status = app.call("com.quatetra.azruiyoi/apk_update", "status", null);
        assertEquals("success", status.kind);
        assertEquals("idle", ((Map<?, ?>) status.value).get("status"));
    }
}
