package app.notification

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.enums.ImpressionType
import com.sailthru.mobile.sdk.model.Message
import java.lang.ref.WeakReference

/**
 * Shows in-app messages on the activity held in activityRef. It does nothing while the SDK is
 * disabled.
 */
internal class InAppMessageReceiver : BroadcastReceiver() {
    var activityRef: WeakReference<Activity> = WeakReference(null)
    override fun onReceive(context: Context, intent: Intent) {
        if (!SdkConfig.isEnabled) return
        val message = intent.getParcelableExtra<Message>("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE")
        val messageId = intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID")
        // A parcelled message is shown directly. A bare id is fetched first. With neither extra,
        // the broadcast is ignored.
        if (message != null) {
            // Nothing is shown if the activity has already been collected.
            activityRef.get()?.runOnUiThread(InAppDisplayTask(message, activityRef))
        } else if (messageId != null) {
            // Only the message id was sent, so the message is fetched first
            val task = Tasks.MessageFetch(messageId,
                    object : TaskCallback {
                        override fun onSuccess(code: Int, response: Any) {
                            // The display is posted to the UI thread. It is dropped if the
                            // activity is gone by then.
                            activityRef.get()?.runOnUiThread(InAppDisplayTask(response as Message, activityRef))
                        }

                        override fun onError(code: Int, error: Error) {
                            if (SailthruSdk.instance == null) {
                                SailthruSdk.instance = SailthruSdk()
                            }
                            SailthruSdk.instance!!.logger.w("SailthruMobile", "Failed to load Message for In-App Notification: " + code + ", " + error.localizedMessage)
                        }
                    })
            if (SailthruSdk.instance == null) {
                SailthruSdk.instance = SailthruSdk()
            }
            SailthruSdk.instance!!.getScheduler().submit(task)
        }
    }

    class InAppDisplayTask(val message: Message, val activityRef: WeakReference<Activity>) : Runnable {
        /**
         * Cancels every notification this app has posted before building the view.
         */
        fun buildNotification(activity: Activity): MessageView {
            val ctx = activity.applicationContext
            val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancelAll()
            val builder = MessageView.MessageViewBuilder(activity)
            builder.title = message.title
            builder.body = message.text
            builder.imageUrl = message.imageURL
            builder.listener = object : MessageView.DisplayListener {
                override fun onDisplay(view: MessageView?) {
                    // The impression is recorded only when the view actually displays, not when it
                    // is built.
                    MessageStream().registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message)
                }
            }
            // A tap re-broadcasts the message as DISPLAY_STREAM, the action the notification
            // receiver is registered for.
            builder.interactionListener = View.OnClickListener { view: View? -> sendDisplayIntent(this, ctx, view) }
            return MessageView(builder)
        }

        override fun run() {
            val activity = activityRef.get()
            if (activity != null) {
                val listener = SdkConfig.displayListener
                // With no listener set, the message is shown. A listener can veto it by returning
                // false.
                val display = listener?.shouldPresentInAppNotification(message) ?: true
                if (display) {
                    val view = buildNotification(activity)
                    view.showWhenAttached()
                }
            }
        }

        companion object {
            private fun sendDisplayIntent(task: InAppDisplayTask, ctx: Context, view: View?) {
                // Sends both the parcelled message and its id.
                val displayIntent = Intent("com.sailthru.mobile.sdk.DISPLAY_STREAM")
                displayIntent.putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", task.message)
                displayIntent.putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", task.message.messageID)
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(displayIntent)
            }
        }
    }
}
