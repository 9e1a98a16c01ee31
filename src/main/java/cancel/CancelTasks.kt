package cancel

import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.CancelWorkRunnable

/** Cancels the work with a tag, on the thread that runs it. */
class CancelByTagTask(private val scheduler: WorkManagerImpl, private val tag: String, kind: Int) : Runnable {
    override fun run() {
        CancelWorkRunnable.forTag(tag, scheduler).run()
    }
}

/** Cancels all work, on the thread that runs it. */
class CancelAllTask(private val scheduler: WorkManagerImpl) : Runnable {
    override fun run() {
        CancelWorkRunnable.forAll(scheduler).run()
    }
}
