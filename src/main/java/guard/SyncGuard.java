package guard;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * The guard the event uploader runs its store transactions under.
 */
public interface SyncGuard extends SynchronizationGuard {
}
