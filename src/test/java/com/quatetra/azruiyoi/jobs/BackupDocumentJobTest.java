package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupDocumentJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/backup_document";

    /** saveBackup opens CREATE_DOCUMENT and copies the backup into the document the user picked; cancel answers null. */
    @Test
    public void backupIsCopiedIntoThePickedDocument() throws IOException {
        AppHarness app = new AppHarness();
        File backup = DartSide.write("files/backups/today.azbackup", new byte[] {10, 20, 30, 40});

        DartExecutor.Reply outside = app.call(CHANNEL, "saveBackup",
                Collections.singletonMap("sourcePath", DartSide.dataFile("files/../shared_prefs/x.xml").getPath()));
        assertEquals("BACKUP_SOURCE_INVALID", outside.errorCode);

        DartExecutor.Reply save = app.dart.dartCall(CHANNEL, "saveBackup",
                Collections.singletonMap("sourcePath", backup.getPath()));
        Intent create = shadowOf(app.activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/vnd.azruiyoi.backup", create.getType());
        assertEquals("Azruiyoi.azbackup", create.getStringExtra(Intent.EXTRA_TITLE));

        File document = DartSide.write("files/picked/out.azbackup", new byte[] {9, 9, 9, 9, 9, 9, 9, 9});
        AndroidSide.result(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)), null);
        PhotoPickerJobTest.await(save);
        assertEquals("success", save.kind);
        assertEquals(Boolean.TRUE, save.value);
        assertArrayEquals(new byte[] {10, 20, 30, 40}, Files.readAllBytes(document.toPath()));

        DartExecutor.Reply cancelled = app.dart.dartCall(CHANNEL, "saveBackup",
                Collections.singletonMap("sourcePath", backup.getPath()));
        AndroidSide.result(Activity.RESULT_CANCELED, null, null);
        assertTrue(cancelled.done);
        assertNull(cancelled.value);
    }
}
