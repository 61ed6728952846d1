package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.enums.NotificationActionState

internal fun isAtLeastS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

internal fun withMutableFlag(flags: Int): Int = if (isAtLeastS()) flags or PendingIntent.FLAG_MUTABLE else flags

/**
 * An action without an intent of its own opens the app; one with an intent runs in the background.
 */
internal fun actionStateOf(actionWrapper: NotificationCategory.a): NotificationActionState {
    return if (actionWrapper.a == null) NotificationActionState.ACTION_STATE_FOREGROUND else NotificationActionState.ACTION_STATE_BACKGROUND
}

/**
 * Delivers the action's own intent, with the notification's extras, as a broadcast.
 */
internal class NotificationAction(actionWrapper: NotificationCategory.a, context: Context, notificationBundle: NotificationBundle) {
    val pendingIntent: PendingIntent = PendingIntent.getBroadcast(context,
            notificationBundle.generateAndroidNotificationActionID(actionWrapper.b.toString()),
            Intent(actionWrapper.a).putExtras(notificationBundle.getBundle()).putExtra("action_title", actionWrapper.b),
            withMutableFlag(actionWrapper.e))
}
