package app.automation;

import java.io.File;

import app.monitor.RingtoneStore;
import u3.z4_2;

/**
 * Coroutine-style step that forgets the saved ringtone selection.
 */
public final class CacheClearer extends u5.g_2 implements C5.p_2 {

    public final CapabilityBridge provider;

    public CacheClearer(CapabilityBridge provider, s5.c_2 completion) {
        this.provider = provider;
        super(2, completion);
    }

    @Override
    public final Object h(Object scope, Object completion) {
        CacheClearer clearer = (CacheClearer) j((L5.w_2) scope, (s5.c_2) completion);
        o5.g_2 unit = o5.g_2.a;
        clearer.l(unit);
        return unit;
    }

    @Override
    public final s5.c_2 j(Object scope, s5.c_2 completion) {
        return new CacheClearer(this.provider, completion);
    }

    @Override
    public final Object l(Object result) {
        z4_2.b(result);
        RingtoneStore store = (RingtoneStore) this.provider.holder.a();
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
                try { String id = RingtoneStore.channelIdFor(selectedFile); store.notificationManager.deleteNotificationChannel(id); } catch (Throwable ignored) { z4_2.a(ignored); }
                selectedFile.delete();
            }
        }
        return o5.g_2.a;
    }
}
