/*
 * Runs submitted tasks; Tasks.submit hands each request to the SDK's scheduler.
 */
package app.notification

import java.util.concurrent.Future

interface Scheduler {
    fun submit(task: Runnable): Future<*>?
}
