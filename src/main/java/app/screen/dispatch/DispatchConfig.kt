package app.screen.dispatch

import androidx.work.impl.utils.taskexecutor.TaskExecutor
import java.util.concurrent.Executor

/** WorkManager's task executor under the names the workmanager call handler uses. */
class DispatchConfig(private val executor: TaskExecutor) {
    val backgroundExecutor: Executor get() = executor.serialTaskExecutor

    fun runTask(task: Runnable) = executor.executeOnTaskThread(task)
}
