package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticDocumentJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/diagnostic_document";

    /** A diagnostic file is shared through the FileProvider chooser, then saved into the share folder. */
    @Test
    public void diagnosticFileIsSharedThenSaved() throws IOException {
        AppHarness app = new AppHarness();
        File report = DartSide.write("cache/diag/report.azdiag", new byte[] {1, 2, 3, 4, 5});

        Map<String, Object> share = new HashMap<>();
        share.put("uri", Uri.fromFile(report).toString());
        share.put("displayName", "report.azdiag");
        DartExecutor.Reply shared = app.call(CHANNEL, "shareDiagnostic", share);
        assertEquals("success", shared.kind);
        Map<?, ?> outcome = (Map<?, ?>) shared.value;
        assertEquals("success", outcome.get("outcome"));
        assertEquals(5L, ((Number) outcome.get("byteCount")).longValue());
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quatetra.azruiyoi.fileprovider", stream.getAuthority());

        Map<String, Object> save = new HashMap<>();
        save.put("sourcePath", report.getPath());
        save.put("suggestedName", "saved.azdiag");
        DartExecutor.Reply saved = app.call(CHANNEL, "saveDiagnostic", save);
        assertEquals("success", saved.kind);
        File destination = new File(Uri.parse((String) saved.value).getPath());
        assertTrue(destination.isFile());
        assertEquals(5L, destination.length());
        assertFalse(report.exists());
    }
}
