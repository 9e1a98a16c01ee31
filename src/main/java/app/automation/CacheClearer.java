package app.automation;

import java.io.File;

import app.monitor.RingtoneStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine-style step that forgets the saved ringtone selection.
 */
public final class CacheClearer extends u5.g_2 implements Function2 {

    public final CapabilityBridge provider;

    public CacheClearer(CapabilityBridge provider, s5.c_2 completion) {
        super(2, completion);
        this.provider = provider;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CacheClearer clearer = (CacheClearer) j((CoroutineScope) scope, (s5.c_2) completion);
        Unit unit = Unit.INSTANCE;
        clearer.l(unit);
        return unit;
    }

    @Override
    public final s5.c_2 j(Object scope, s5.c_2 completion) {
        return new CacheClearer(this.provider, completion);
    }

    @Override
    public final Object l(Object result) {
        ResultKt.throwOnFailure(result);
        RingtoneStore store = (RingtoneStore) this.provider.holder.getValue();
        // The same lock as FileImporter, so a clear cannot interleave with an import's commit and
        // old-file removal.
        synchronized (RingtoneStore.lock) {
            File selectedFile = store.getSavedFile();
            // If the commit fails, this throws before anything is deleted, so the stored selection
            // still points at an existing file.
            if (!store.prefs.edit().clear().commit()) {
                throw new IllegalStateException("Check failed.");
            }
            if (selectedFile != null) {
                // A failure to delete the channel is swallowed so the file is still removed.
                try { String id = RingtoneStore.channelIdFor(selectedFile); store.notificationManager.deleteNotificationChannel(id); } catch (Throwable ignored) { ResultKt.createFailure(ignored); }
                selectedFile.delete();
            }
        }
        return Unit.INSTANCE;
    }
}
