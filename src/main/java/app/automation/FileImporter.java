package app.automation;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import app.monitor.RingtoneStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine-style step that copies a file from the app cache into the ringtone store and makes it
 * the saved selection, returning the notification data built for it.
 */
public final class FileImporter extends u5.g_2 implements Function2 {

    public final CapabilityBridge provider;
    public final String filePath;
    public final String name;

    public FileImporter(CapabilityBridge provider, String filePath, String name, s5.c_2 completion) {
        super(2, completion);
        this.provider = provider;
        this.filePath = filePath;
        this.name = name;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the import on a fresh instance bound to the given completion.
        return ((FileImporter) j((CoroutineScope) scope, (s5.c_2) completion)).l(Unit.INSTANCE);
    }

    @Override
    public final s5.c_2 j(Object scope, s5.c_2 completion) {
        String filePath = this.filePath;
        String name = this.name;
        return new FileImporter(this.provider, filePath, name, completion);
    }

    @Override
    public final Object l(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            RingtoneStore store = (RingtoneStore) this.provider.holder.getValue();
            String sourcePath = this.filePath;
            String requestedName = this.name;

            // 只允许导入应用缓存目录内的普通文件，避免读取 /data、/storage 或其他敏感路径。
            File src = new File(sourcePath).getCanonicalFile();
            // Canonical paths resolve "..", and Path.startsWith compares whole components, so a
            // sibling such as "cache2" does not pass as "cache".
            if (!src.isFile() || !src.toPath().startsWith(store.appContext.getCacheDir().getCanonicalFile().toPath())) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (src.length() <= 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            // Keep the extension only as a short media-format hint.
            String extension = StringsKt.substringAfterLast(src.getName(), '.', "").toLowerCase(Locale.ROOT);
            // Anything other than 1–8 letters or digits is dropped, so "Tone.MP3" keeps "mp3" and
            // a name without a usable extension is stored under the bare UUID.
            if (!Pattern.compile("[a-z0-9]{1,8}").matcher(extension).matches()) {
                extension = null;
            }
            // A random name keeps the requested name out of the path and cannot collide with the
            // file being replaced.
            String generated = UUID.randomUUID().toString();
            File dst = new File(store.ringtoneFile, extension != null ? generated + "." + extension : generated);

            store.ringtoneFile.mkdirs();
            // Set only after the preferences commit succeeds; until then the finally block deletes
            // the copy. A failed copy, a file with no audio track or a failed commit therefore
            // leaves no orphan.
            boolean completed = false;
            try {
                FilesKt.copyTo(src, dst, false, 8192);
                if (!RingtoneStore.hasAudioTrack(dst)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Line breaks become spaces so the label stays on one line; an empty result falls
                // back to the source file name.
                String label = Pattern.compile("[\\r\\n]").matcher(StringsKt.trim(requestedName).toString()).replaceAll(" ");
                if (label.length() == 0) {
                    label = src.getName();
                }

                // The previous file and its channel are removed only after the new selection is committed.
                Map notificationData = store.buildNotificationData(dst, label);
                // The same lock as CacheClearer, so reading the old file, committing and deleting
                // cannot interleave with a clear.
                synchronized (RingtoneStore.lock) {
                    File oldFile = store.getSavedFile();
                    // commit() is used because it reports failure; nothing is deleted unless the
                    // new selection is stored.
                    if (!store.prefs.edit().putString("file", dst.getName()).putString("name", label).commit()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    completed = true;
                    if (oldFile != null) {
                        // A failure to delete the old channel is swallowed so it cannot undo an
                        // import that is already committed.
                        try { store.notificationManager.deleteNotificationChannel(RingtoneStore.channelIdFor(oldFile)); } catch (Throwable ignored) { ResultKt.createFailure(ignored); }
                        oldFile.delete();
                    }
                }
                return notificationData;
            } finally {
                // A failed delete is ignored so cleanup cannot override the import error.
                if (!completed) dst.delete();
            }
        } catch (IOException failure) {
            // An IOException from canonicalisation or the copy propagates unchanged.
            throw rethrow(failure);
        }
    }

    // Propagates a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
