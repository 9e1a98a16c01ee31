package cancel

import androidx.work.impl.WorkManagerImpl

/** Cancels the work with a tag. */
class CancelByTagTask(private val scheduler: WorkManagerImpl, private val tag: String, kind: Int) : Runnable {
    override fun run() {
        scheduler.cancelAllWorkByTag(tag)
    }
}

/** Cancels all work. */
class CancelAllTask(private val scheduler: WorkManagerImpl) : Runnable {
    override fun run() {
        scheduler.cancelAllWork()
    }
}
