package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupDocumentJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/backup_document";

    /** J33: saveBackup opens CREATE_DOCUMENT and copies the backup into the document the user picked. */
    @Test
    public void backupIsCopiedIntoThePickedDocument() throws IOException {
        AppHarness app = new AppHarness();
        File backup = new File(app.activity.getFilesDir(), "backups/today.azbackup");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), new byte[] {10, 20, 30, 40});

        DartExecutor.Reply outside = app.call(CHANNEL, "saveBackup",
                Collections.singletonMap("sourcePath", new File(app.activity.getFilesDir(), "../shared_prefs/x.xml").getPath()));
        assertEquals("BACKUP_SOURCE_INVALID", outside.errorCode);

        DartExecutor.Reply save = app.dart.dartCall(CHANNEL, "saveBackup",
                Collections.singletonMap("sourcePath", backup.getPath()));
        ShadowActivity.IntentForResult create = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(4105, create.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("application/vnd.azruiyoi.backup", create.intent.getType());
        assertEquals("Azruiyoi.azbackup", create.intent.getStringExtra(Intent.EXTRA_TITLE));

        File document = new File(app.activity.getExternalFilesDir(null), "picked.azbackup");
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), new byte[] {9, 9, 9, 9, 9, 9, 9, 9});
        shadowOf(app.activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        PhotoPickerJobTest.await(save);
        assertEquals("success", save.kind);
        assertEquals(Boolean.TRUE, save.value);
        assertArrayEquals(new byte[] {10, 20, 30, 40}, Files.readAllBytes(document.toPath()));
    }
}
