package app.notification

import java.util.HashSet
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Single-thread scheduler that refuses tasks submitted from threads marked as blocked, for example
 * while a listener runs.
 */
internal class RequestBlockingExecutor : ScheduledThreadPoolExecutor(1), Scheduler {
    val blockedThreadIds: MutableSet<Long> = HashSet()

    @Synchronized
    fun blockThread(threadId: Long) {
        blockedThreadIds.add(threadId)
    }

    @Synchronized
    fun unblockThread(threadId: Long): Boolean {
        return blockedThreadIds.remove(threadId)
    }

    override fun submit(task: Runnable): Future<*>? {
        // A blocked caller gets null instead of a Future. If the task is a Tasks, its callback
        // also gets onError with code -1.
        if (!synchronized(this) { blockedThreadIds.contains(Thread.currentThread().id) }) {
            return super.submit(task)
        }
        (task as? Tasks)?.callback?.onError(-1, Error("Sailthru Mobile Requests cannot be made while executing a listener."))
        return null
    }
}
