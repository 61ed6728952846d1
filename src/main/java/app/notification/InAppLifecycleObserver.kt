package app.notification

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference

internal class InAppLifecycleObserver : SessionTracker.SessionListener {
    val sdk: SailthruSdk

    /**
     * Creates the shared SailthruSdk instance when none exists, so sdk is never null.
     */
    init {
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        sdk = SailthruSdk.instance!!
    }

    /**
     * Unregisters both receivers when the session ends. An IllegalArgumentException is ignored, so
     * ending a session never throws from here.
     */
    override fun onSessionEnd() {
        try {
            context?.let {
                val manager = LocalBroadcastManager.getInstance(it)
                inAppMessageReceiver?.let { manager.unregisterReceiver(it) }
                inAppNotificationReceiver?.let { manager.unregisterReceiver(it) }
            }
        } catch (ex: IllegalArgumentException) { // ignored
        }
    }

    /**
     * Each started activity becomes the display target of both receivers, which are registered once
     * per session. It is held weakly so it can still be collected. Nothing is registered while the
     * SDK has no context.
     */
    override fun onActivityStarted(activity: Activity) {
        context?.let {
            val manager = LocalBroadcastManager.getInstance(it)
            inAppMessageReceiver?.let {
                it.activityRef = WeakReference(activity)
                manager.unregisterReceiver(it)
                manager.registerReceiver(it, IntentFilter("com.sailthru.mobile.sdk.MessageIntent"))
            }
            inAppNotificationReceiver?.let {
                it.activityRef = WeakReference(activity)
                manager.unregisterReceiver(it)
                manager.registerReceiver(it, IntentFilter("com.sailthru.mobile.sdk.DISPLAY_STREAM"))
            }
        }
    }

    /**
     * These are read through sdk on every access, so receivers set later are still picked up.
     */
    private val context: Context?
        get() = sdk.context
    private val inAppMessageReceiver: InAppMessageReceiver?
        get() = sdk.inAppMessageReceiver
    private val inAppNotificationReceiver: InAppNotificationReceiver?
        get() = sdk.inAppNotificationReceiver
}
