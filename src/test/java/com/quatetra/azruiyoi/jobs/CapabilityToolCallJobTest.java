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
public class CapabilityToolCallJobTest {
    /** A tool that throws reaches Dart as TOOL_EXECUTION_FAILED with the tool's message. */
    @Test
    public void aFailingToolCallIsReportedAsToolExecutionFailed() {
        AppHarness app = new AppHarness();
        Map<String, Object> args = new HashMap<>();
        args.put("packageName", "   ");
        DartExecutor.Reply reply = app.call("com.quatetra.azruiyoi/capability", "openApp", args);
        assertEquals("error", reply.kind);
        assertEquals("TOOL_EXECUTION_FAILED", reply.errorCode);
        assertEquals("App 包名不能为空", reply.errorMessage);
    }
}
