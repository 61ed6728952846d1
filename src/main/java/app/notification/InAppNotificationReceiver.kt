package app.notification

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sailthru.mobile.sdk.MessageActivity
import java.lang.ref.WeakReference

/**
 * Opens the message detail screen from the held activity when an in-app message is tapped.
 */
internal class InAppNotificationReceiver : BroadcastReceiver() {
    var activityRef: WeakReference<Activity> = WeakReference(null)

    override fun onReceive(context: Context, intent: Intent) {
        val activity = activityRef.get() ?: return
        val messageId = intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID")
        activity.startActivity(MessageActivity.intentForMessage(activity, intent.extras ?: Bundle(), messageId))
    }
}
