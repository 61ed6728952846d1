/*
 * Process-wide holder for the SDK's logger, notification settings, intent builder, task scheduler
 * and in-app receivers, reached through the companion's instance. start binds the application
 * context, replaces both receivers, registers the default categories and hooks a SessionTracker
 * into the app's activity lifecycle. Classes that find no instance create a bare one, which has no
 * context until start runs.
 */
package app.notification

import android.app.Application
import android.content.Context
import android.util.Log
import com.sailthru.mobile.sdk.NotificationConfig

/**
 * Holds the SDK's shared parts. An app calls [start] once with its Context.
 */
class SailthruSdk {
    val logger = Logger()
    var context: Context? = null
        private set
    internal var inAppMessageReceiver: InAppMessageReceiver? = null
    internal var inAppNotificationReceiver: InAppNotificationReceiver? = null
    val notificationConfig = NotificationConfig()
    private val intentBuilder = IntentBuilder()
    /**
     * Built on first use, so an instance that never submits a task never creates the executor.
     */
    private val scheduler by lazy { RequestBlockingExecutor() }

    fun intentBuilder(): IntentBuilder = intentBuilder

    fun getScheduler(): Scheduler = scheduler

    class Logger {
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun w(tag: String, msg: String) {
            Log.w(tag, msg)
        }
    }

    companion object {
        var instance: SailthruSdk? = null

        /**
         * Keeps the application context, creates the in-app receivers, follows the app's activities
         * and registers the default notification categories.
         */
        @JvmStatic
        fun start(context: Context): SailthruSdk {
            if (instance == null) {
                instance = SailthruSdk()
            }
            val sdk = instance!!
            // Throws ClassCastException when applicationContext is not an Application.
            val application = context.applicationContext as Application
            sdk.context = application
            sdk.inAppMessageReceiver = InAppMessageReceiver()
            sdk.inAppNotificationReceiver = InAppNotificationReceiver()
            NotificationCategories().registerCategories(sdk.notificationConfig)
            application.registerActivityLifecycleCallbacks(SessionTracker(InAppLifecycleObserver()))
            return sdk
        }
    }
}
