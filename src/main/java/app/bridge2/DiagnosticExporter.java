/*
 * Carries out file work for diagnostic exports on behalf of Flutter method calls: deleting an
 * export together with its local and legacy copies, sharing it, moving a finished file into the
 * share folder, and looking up names and sizes. Every URI argument passes through uriArgument,
 * which admits only content and file schemes, and every file-scheme path passes through
 * requireAppFile, which confines it to the app's own directories. For sharing, a content URI is
 * first copied into a per-export folder of the DiagnosticStore, then handed to ShareFileAction on
 * the UI thread while the calling thread blocks. Failures surface as exceptions with short
 * code-like messages.
 */
package app.bridge2;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodCall;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import app.logging.LogFormatter;

import kotlin.jvm.functions.Function0;

import app.input.FileCopier;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import storage.StorageCallback;

import app.constraints.tracker.CallbackTask;

import kotlin.text.StringsKt;

import app.dispatch.MappingLambda;

import kotlin.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class DiagnosticExporter {
    /**
     * Single-thread executor: tasks submitted to it run one at a time in submission order.
     */
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Read-only set of six method-name strings, built once for the whole class.
     */
    public static final Set<String> allowedMethods = SetsKt.setOf(new String[]{"saveDiagnostic", "deleteDiagnostic",
            "clearDiagnosticShares", "shareDiagnostic", "openDiagnostic", "diagnosticName"});

    public final Activity activity;
    public final DiagnosticStore store;

    /**
     * The store gets two app-private folders: diagnostic_exports under the files directory and
     * diagnostic_share under the cache directory.
     */
    public DiagnosticExporter(Activity activity) {
        this.activity = activity;
        this.store = new DiagnosticStore(
                new File(activity.getFilesDir(), "diagnostic_exports"),
                new File(activity.getCacheDir(), "diagnostic_share")
        );
    }

    /**
     * A missing uri argument, or a scheme other than content or file, ends in
     * IllegalArgumentException; this includes a string with no scheme at all.
     */
    public static Uri uriArgument(MethodCall call) {
        Object value = call.argument("uri");
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        Uri uri = Uri.parse((String) value);
        if (!CollectionsKt.contains(SetsKt.setOf(new String[]{"content", "file"}), uri.getScheme())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return uri;
    }

    /**
     * The path is canonicalized first, so .. segments and links are resolved before the prefix
     * test, and each root is matched with a trailing separator. With root /r/files, /r/files/x
     * passes, but /r/files2/x and /r/files itself fail. A null external cache directory is
     * skipped, and no match throws SecurityException.
     */
    public final File requireAppFile(Uri uri) throws IOException {
        String path = uri.getPath();
        if (path == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        File value = new File(path).getCanonicalFile();
        ArrayList<File> roots = CollectionsKt.arrayListOf(new File[]{this.activity.getFilesDir(), this.activity.getCacheDir(), this.activity.getExternalCacheDir()});
        for (File root : roots) {
            String valuePath = value.getPath();
            if (root != null && StringsKt.startsWith(valuePath, root.getCanonicalPath() + File.separator, false)) {
                return value;
            }
        }
        throw new SecurityException();
    }

    /**
     * Deletes an export from its URI and then its local copies. A file URI must lie in the app's
     * directories. A content URI is deleted through DocumentsContract or the resolver. Afterwards
     * the folder named by exportId and matching legacy copies are removed, and a content URI's
     * persisted permission is released.
     */
    public final void deleteExport(MethodCall call) throws IOException, NoSuchAlgorithmException {
        Uri uri = uriArgument(call);
        if (Intrinsics.areEqual(uri.getScheme(), "file")) {
            Files.deleteIfExists(this.requireAppFile(uri).toPath());
        } else {
            boolean deleted = false;

            try {
                if (DocumentsContract.isDocumentUri(this.activity, uri)) {
                    deleted = DocumentsContract.deleteDocument(this.activity.getContentResolver(), uri);
                } else if (this.activity.getContentResolver().delete(uri, null, null) > 0) {
                    deleted = true;
                }
            } catch (FileNotFoundException ignored) {
                deleted = false;
            }

            // Only an empty cursor proves the document is gone; a null cursor or a row still
            // present leaves missing false and fails with diagnostic_provider_delete.
            if (!deleted) {
                boolean missing = false;
                Cursor cursor = this.activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (!cursor.moveToFirst()) {
                            missing = true;
                        }
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(cursor, error);
                        throw error;
                    }
                }
                CloseableKt.closeFinally(cursor, null);

                if (!missing) {
                    throw new IOException("diagnostic_provider_delete");
                }
            }
        }

        // Missing exportId or sha256 become empty strings: an empty exportId skips the per-export
        // delete, and an empty sha256 only fails later if numbered legacy folders exist.
        String exportId = (String) call.argument("exportId");
        if (exportId == null) {
            exportId = "";
        }

        String sha256 = (String) call.argument("sha256");
        if (sha256 == null) {
            sha256 = "";
        }

        File legacyParent = this.store.legacyParent;
        if (!exportId.isEmpty()) {
            this.store.deleteRecursively(this.store.exportFileFor(exportId));
        }

        // A null result skips the whole legacy sweep.
        BasicFileAttributes parentAttrs = DiagnosticStore.readAttributesNoFollow(legacyParent);
        if (parentAttrs != null) {
            File[] children = DiagnosticStore.listFilesOrThrow(legacyParent);
            List<File> candidates = new ArrayList<>();

            for (File child : children) {
                String name = child.getName();
                Pattern numberPattern = Pattern.compile("[0-9]+");
                // Only children whose names are all digits count as legacy export folders;
                // anything else in the parent is left alone.
                if (numberPattern.matcher(name).matches()) {
                    candidates.add(child);
                }
            }

            // Legacy numbered export folders: remove the files whose SHA-256 matches the given one.
            if (!candidates.isEmpty()) {
                Pattern sha256Pattern = Pattern.compile("[a-fA-F0-9]{64}");
                // The identity and count checks run before any file is touched, so a bad or
                // missing hash deletes nothing from the legacy folders.
                if (!sha256Pattern.matcher(sha256).matches()) {
                    throw new IOException("diagnostic_legacy_copy_identity");
                }

                if (candidates.size() > 32) {
                    throw new IOException("diagnostic_legacy_copy_budget");
                }

                int filesVisited = 0;
                long bytesVisited = 0L;

                for (File exportDir : candidates) {
                    // The candidate's canonical parent must equal the canonical legacy parent, so
                    // a candidate that is a link into another directory is skipped.
                    if (Intrinsics.areEqual(exportDir.getCanonicalFile().getParentFile(), legacyParent.getCanonicalFile())) {
                        BasicFileAttributes attrs = DiagnosticStore.readAttributesNoFollow(exportDir);
                        if (attrs != null && attrs.isDirectory()) {
                            File[] legacyFiles = DiagnosticStore.listFilesOrThrow(exportDir);

                            for (File legacyFile : legacyFiles) {
                                // The same parent test per file skips links out of the folder, and
                                // isFile leaves subdirectories out.
                                if (legacyFile.isFile() && Intrinsics.areEqual(legacyFile.getCanonicalFile().getParentFile(), exportDir.getCanonicalFile())) {
                                    ++filesVisited;
                                    // The budget for one call is at most 64 files and 104857600
                                    // bytes (100 × 1024 × 1024) hashed in total, and it is checked
                                    // before reading. Example: after 99 MiB, a 2 MiB file makes
                                    // 101 MiB and throws. Files already deleted earlier in the
                                    // sweep stay deleted.
                                    if (filesVisited > 64 || bytesVisited + legacyFile.length() > 104857600L) {
                                        throw new IOException("diagnostic_legacy_copy_budget");
                                    }

                                    bytesVisited += legacyFile.length();
                                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                    FileInputStream input = new FileInputStream(legacyFile);

                                    try {
                                        // Hashes in 64 KiB chunks, so a large file never has to
                                        // fit in memory.
                                        byte[] buffer = new byte[65536];

                                        while (true) {
                                            int read = input.read(buffer);
                                            if (read < 0) {
                                                break;
                                            }

                                            digest.update(buffer, 0, read);
                                        }
                                    } catch (Throwable error) {
                                        CloseableKt.closeFinally(input, error);
                                        throw error;
                                    }
                                    input.close();

                                    byte[] value = digest.digest();
                                    String actual = ArraysKt.joinToString(value, "", "", "", -1, "...", new MappingLambda(8));
                                    // The joined digest text is compared ignoring case, so the
                                    // argument may be upper or lower case; only matching files are
                                    // deleted.
                                    if (StringsKt.equals(actual, sha256, true)) {
                                        Files.deleteIfExists(legacyFile.toPath());
                                    }
                                }
                            }

                            // A folder left empty after the sweep is removed; one that still holds
                            // non-matching files stays.
                            if (DiagnosticStore.listFilesOrThrow(exportDir).length == 0) {
                                Files.deleteIfExists(exportDir.toPath());
                            }
                        }
                    }
                }
            }
        }

        // Flags 3 combine the read and write grants, and any failure while releasing is ignored.
        if (Intrinsics.areEqual(uri.getScheme(), "content")) {
            try {
                this.activity.getContentResolver().releasePersistableUriPermission(uri, 3);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the app file's name for a file URI, or the provider's display name for a content
     * URI; null when the query gives no cursor or no row.
     */
    public final String getDisplayName(Uri uri) throws IOException {
        if (Intrinsics.areEqual(uri.getScheme(), "file")) {
            return this.requireAppFile(uri).getName();
        } else {
            String name = null;
            Cursor cursor = this.activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } catch (Throwable error) {
                    CloseableKt.closeFinally(cursor, error);
                    throw error;
                }
            }
            CloseableKt.closeFinally(cursor, null);

            return name;
        }
    }

    /**
     * Posts the action to the UI thread with a one-count latch and blocks the caller on it; an
     * interrupt is rethrown unchecked.
     */
    public final void runOnUiThreadAndWait(Function0 action) {
        try {
            CountDownLatch latch = new CountDownLatch(1);
            this.activity.runOnUiThread(new CallbackTask(action, 22, latch));
            latch.await();
        } catch (InterruptedException error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * A file URI is shared directly once requireAppFile accepts it. In asynchronous mode a content
     * URI is first copied under a sanitized name, and an earlier copy is reused. Otherwise a
     * content URI is passed on as it is. Asynchronous calls return a map of outcome, phase,
     * byteCount and elapsedMs; other calls return the opened flag.
     */
    public final Serializable exportDiagnostic(MethodCall call, boolean asynchronous) throws IOException, NoSuchAlgorithmException {
        // Taken before any I/O, so elapsedMs covers both the copy and the share step.
        long pressStart = System.currentTimeMillis();
        Uri uri = uriArgument(call);
        String rawDisplayName = (String) call.argument("displayName");
        String suggestedName = rawDisplayName != null ? rawDisplayName : "Azruiyoi-diagnostic.azdiag";
        File appFile = Intrinsics.areEqual(uri.getScheme(), "file") ? this.requireAppFile(uri) : null;
        if (appFile != null && !appFile.isFile()) {
            throw new FileNotFoundException();
        } else {
            File sharedFile = appFile;
            if (appFile == null) {
                if (asynchronous) {
                    // The folder key falls back to the full URI string when exportId is absent.
                    String id = (String) call.argument("exportId");
                    if (id == null) {
                        id = uri.toString();
                    }

                    DiagnosticStore store = this.store;
                    File exportDir = store.exportFileFor(id);
                    if (!exportDir.isDirectory() && !exportDir.mkdirs()) {
                        throw new IllegalStateException("Check failed.");
                    }

                    // The name keeps only the text after the last slash or backslash, replaces
                    // reserved and control characters with underscores, is cut to 100 characters
                    // and is trimmed of dots and spaces. Example: "../a:b.txt " becomes "a:b.txt
                    // ", then "a_b.txt ", then "a_b.txt". A name that trims to blank falls back to
                    // the default.
                    String sanitized = StringsKt.substringAfterLast(suggestedName, '/', suggestedName);
                    sanitized = StringsKt.substringAfterLast(sanitized, '\\', sanitized);
                    Pattern invalidCharPattern = Pattern.compile("[\\\\/:*?\"<>|\\p{Cc}]");
                    sanitized = invalidCharPattern.matcher(sanitized).replaceAll("_");
                    String truncated = StringsKt.take(sanitized, 100);
                    // Trim leading and trailing dots and spaces.
                    char[] trimChars = new char[]{'.', ' '};
                    int startIndex = 0;
                    int endIndex = truncated.length() - 1;
                    boolean startMatched = false;

                    // Single pass: startIndex first advances past trim characters, then endIndex
                    // walks back from the end. An all-dot string such as ".." ends with startIndex
                    // past endIndex and an empty result.
                    while (startIndex <= endIndex) {
                        char c;
                        if (!startMatched) {
                            c = truncated.charAt(startIndex);
                        } else {
                            c = truncated.charAt(endIndex);
                        }

                        boolean isTrimChar = false;
                        for (char trimChar : trimChars) {
                            if (c == trimChar) {
                                isTrimChar = true;
                                break;
                            }
                        }
                        if (!startMatched) {
                            if (!isTrimChar) {
                                startMatched = true;
                            } else {
                                ++startIndex;
                            }
                        } else {
                            if (!isTrimChar) {
                                break;
                            }
                            --endIndex;
                        }
                    }

                    sanitized = truncated.subSequence(startIndex, endIndex + 1).toString();
                    if (StringsKt.isBlank(sanitized)) {
                        sanitized = "Azruiyoi-diagnostic.azdiag";
                    }

                    sharedFile = new File(exportDir, sanitized);
                    // An existing file of that name is reused, so sharing the same export again
                    // skips the copy.
                    if (!sharedFile.isFile()) {
                        // The data is copied into a hidden .tmp sibling and then renamed, so the
                        // final name appears only after copyStreamToFile has returned. The finally
                        // block removes the partial file after a failure and finds nothing to
                        // delete after a successful rename.
                        File part = new File(exportDir, LogFormatter.concat(".", sanitized, ".tmp"));

                        try {
                            // -1 when the size is unknown; it is passed to the copier as the
                            // expected length.
                            long expected = this.getContentSize(uri);

                            InputStream input;
                            if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                                input = new FileInputStream(this.requireAppFile(uri));
                            } else {
                                input = this.activity.getContentResolver().openInputStream(uri);
                                if (input == null) {
                                    throw new FileNotFoundException();
                                }
                            }

                            FileCopier.copyStreamToFile(input, part, expected, new StorageCallback(1, exportDir));
                            if (!part.renameTo(sharedFile)) {
                                throw new IllegalStateException("Check failed.");
                            }
                            store.trimCache(exportDir);
                        } finally {
                            part.delete();
                        }
                    }
                }
            }

            Uri shareUri = uri;
            if (sharedFile != null) {
                // A local file is shared as a FileProvider content URI under the authority made of
                // the package name plus .fileprovider.
                shareUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", sharedFile);
            }

            Ref.BooleanRef openedRef = new Ref.BooleanRef();
            // The flag starts true and is handed to ShareFileAction; its value after the wait
            // decides opened.
            openedRef.element = true;
            this.runOnUiThreadAndWait(new ShareFileAction(asynchronous, this, openedRef, shareUri, suggestedName));
            boolean opened = openedRef.element;
            if (asynchronous) {
                String outcome;
                if (opened) {
                    outcome = "success";
                } else {
                    outcome = "no_target";
                }

                Pair outcomePair = new Pair("outcome", outcome);
                Pair phasePair = new Pair("phase", "chooser");
                long byteCount;
                if (sharedFile != null) {
                    byteCount = sharedFile.length();
                } else {
                    byteCount = 0L;
                }

                return (Serializable) MapsKt.mapOf(new Pair[]{
                        outcomePair,
                        phasePair,
                        new Pair("byteCount", byteCount),
                        new Pair("elapsedMs", System.currentTimeMillis() - pressStart)
                });
            } else {
                return (Serializable) opened;
            }
        }
    }

    /**
     * Moves a finished export from the files or cache directory into the store's shared folder and
     * returns its file URI string. The canonical source must sit strictly inside one of those
     * roots, the suggested name must be a bare name ending in .azdiag, and an existing destination
     * is never overwritten.
     */
    public final String moveToSharedDirectory(MethodCall call) throws IOException {
        Object sourceArgument = call.argument("sourcePath");
        if (sourceArgument == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        String source = (String) sourceArgument;
        File canonicalSource = new File(source).getCanonicalFile();
        File[] rootArray = new File[2];
        rootArray[0] = this.activity.getFilesDir().getCanonicalFile();
        rootArray[1] = this.activity.getCacheDir().getCanonicalFile();
        List<File> roots = CollectionsKt.listOf(rootArray);
        boolean inApp = false;
        if (!roots.isEmpty()) {
            for (File root : roots) {
                String sourcePath = canonicalSource.getPath();
                if (StringsKt.startsWith(sourcePath, root.getPath() + File.separator, false)) {
                    inApp = true;
                    break;
                }
            }
        }

        if (!inApp) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Object nameArgument = call.argument("suggestedName");
        if (nameArgument == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        String suggestedName = (String) nameArgument;
        DiagnosticStore store = this.store;
        File sharedDir = store.sharedParent;
        if (!canonicalSource.isFile()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Equality with File.getName rejects a name with a directory part such as sub/x.azdiag;
        // the suffix test is case-sensitive.
        if (!suggestedName.equals(new File(suggestedName).getName()) || !StringsKt.endsWith(suggestedName, ".azdiag", false)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!sharedDir.isDirectory() && !sharedDir.mkdirs()) {
            throw new IllegalStateException("Check failed.");
        } else {
            File destination = new File(sharedDir, suggestedName);
            if (destination.exists()) {
                throw new IllegalStateException("Check failed.");
            } else {
                // A rename moves the file in one step; it can fail, for example across file
                // systems, and then the copy path below runs.
                if (!canonicalSource.renameTo(destination)) {
                    String partName = LogFormatter.concat(".", suggestedName, ".partial");
                    File part = new File(sharedDir, partName);

                    try {
                        FileInputStream input = new FileInputStream(canonicalSource);

                        try {
                            FileOutputStream output = new FileOutputStream(part);

                            try {
                                ByteStreamsKt.copyTo(input, output, 8192);
                            } catch (Throwable error) {
                                CloseableKt.closeFinally(output, error);
                                throw error;
                            }
                            output.close();
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(input, error);
                            throw error;
                        }
                        input.close();

                        if (!part.renameTo(destination)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // If the source cannot be deleted, the new copy is removed and the move
                        // fails with diagnostic_source_release instead of leaving two copies.
                        if (!canonicalSource.delete()) {
                            destination.delete();
                            throw new IOException("diagnostic_source_release");
                        }
                    } finally {
                        part.delete();
                    }
                }

                return Uri.fromFile(destination).toString();
            }
        }
    }

    /**
     * Returns the file length for a file URI, otherwise the provider's _size column. It returns -1
     * when there is no row, the column is null, or anything throws, including requireAppFile
     * rejecting the path.
     */
    public final long getContentSize(Uri uri) {
        try {
            if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                return this.requireAppFile(uri).length();
            }

            Cursor cursor = this.activity.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
            long size = -1L;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        size = cursor.getLong(0);
                    }
                } catch (Throwable error) {
                    CloseableKt.closeFinally(cursor, error);
                    throw error;
                }
            }
            CloseableKt.closeFinally(cursor, null);
            return size;
        } catch (Exception error) {
            return -1L;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
