/*
 * Builds the PendingIntents a notification fires when tapped or when one of its actions is chosen.
 * buildIntent handles taps and buildActionIntent handles actions; both can fall back on
 * buildContentIntent, which picks among a deep link, configured intents, a message screen and the
 * app launcher. Every intent built here carries the notification bundle as extras, and back-stack
 * intents put the launcher activity beneath the target. The SDK's intentBuilder supplies the
 * tapped broadcast and the launcher intents.
 */
package app.notification

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.app.TaskStackBuilder

import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.NotificationActivity
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.NotificationConfig
import com.sailthru.mobile.sdk.enums.NotificationActionState
import com.sailthru.mobile.sdk.model.Message

open class NotificationIntentFactory(val context: Context, val notificationConfig: NotificationConfig) {

    /**
     * Fetched once at construction from the SDK singleton, which is created first if absent.
     */
    val intentBuilder: IntentBuilder

    init {
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        intentBuilder = SailthruSdk.instance!!.intentBuilder()
    }

    /**
     * When isAtLeastS() holds, the content intent is built only to test whether it opens an
     * activity; if so it is discarded and an intent to NotificationActivity is returned. Otherwise
     * a broadcast is returned whose request code is the notification id, so a later one with the
     * same id updates it under FLAG_UPDATE_CURRENT.
     */
    open fun buildIntent(bundle: Bundle, message: Message?): PendingIntent? {
        val notificationBundle = createNotificationBundle(bundle)

        if (isAtLeastS()) {
            val contentIntent = buildContentIntent(notificationBundle.getBundle())
            if (contentIntent?.isActivity == true) {
                return buildActivityIntent(notificationBundle, null)
            }
        }

        val intent = intentBuilder.buildTappedIntent(context, notificationBundle.getBundle(), "com.sailthru.mobile.sdk.NOTIFICATION_TAPPED", notificationBundle.getMessageIdFromPayload(), message)
        val pendingIntentFlags = withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)

        return PendingIntent.getBroadcast(context, notificationBundle.generateAndroidNotificationID(), intent, pendingIntentFlags)
    }

    internal fun createNotificationBundle(bundle: Bundle): NotificationBundle {
        return NotificationBundle(bundle)
    }

    /**
     * A null actionWrapper marks a plain tap, using the NOTIFICATION_TAPPED action and the
     * notification id as request code. Otherwise b goes into the action_title extra and the
     * request code is derived from b, giving each action its own PendingIntent instead of
     * replacing the tap one.
     */
    internal fun buildActivityIntent(notificationBundle: NotificationBundle, actionWrapper: NotificationCategory.a?): PendingIntent {
        val bundle = notificationBundle.getBundle()

        val intent = Intent(context, NotificationActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running NotificationActivity instead of stacking
        // another; NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)

        if (actionWrapper != null) {
            intent.action = "com.sailthru.mobile.sdk.NOTIFICATION_ACTION_TAPPED"
            intent.putExtra("action_title", actionWrapper.b)
        } else {
            intent.action = "com.sailthru.mobile.sdk.NOTIFICATION_TAPPED"
        }

        val pendingIntentFlags = withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)

        val pendingId = if (actionWrapper == null) {
            notificationBundle.generateAndroidNotificationID()
        } else {
            notificationBundle.generateAndroidNotificationActionID(actionWrapper.b.toString())
        }

        return PendingIntent.getActivity(context, pendingId, intent, pendingIntentFlags)
    }

    /**
     * Tries in order: the deep link, a non-null result from the configured contentIntentBuilder,
     * the configured raw intent, a MessageActivity screen when a message id is usable, and last
     * the launcher intent, which can itself be null. The message id is written into the caller's
     * bundle.
     */
    internal fun buildContentIntent(bundle: Bundle): PendingIntent? {
        val notificationBundle = createNotificationBundle(bundle)
        val messageId = notificationBundle.getMessageIdFromPayload()

        val rawContentIntent = notificationConfig.rawContentIntent

        return if (notificationBundle.isDeepLinkNotification() && notificationBundle.getDeepLink() != null) {
            buildDeepLinkIntent(notificationBundle.getDeepLink()!!, bundle)
        } else {
            val builderResult = notificationConfig.contentIntentBuilder?.build(context, bundle)
            //If the intent builder result is null, proceed to try building the activity via standard SDK logic
            if (builderResult != null) {
                builderResult
            } else {
                if (rawContentIntent != null) {
                    //Add message ID extra to configured intent
                    if (!messageId.isNullOrEmpty()) {
                        bundle.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
                    }
                    buildIntentForComponent(rawContentIntent, bundle)
                } else {
                    when {
                        // Here the literal string "null" also counts as no id, a check the
                        // raw-intent branch above does not make.
                        messageId != null && messageId.isNotEmpty() && "null" != messageId -> {
                            bundle.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
                            val messageActivityIntent = MessageActivity.intentForMessage(context, bundle, messageId).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            val requestCode = generateRequestCode()
                            buildBackStackIntent(requestCode, messageActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT, bundle)
                        }
                        else -> {
                            intentBuilder.buildLauncherIntent(context, bundle)?.let { baseIntent ->
                                buildIntentForComponent(baseIntent, bundle)
                            }
                        }
                    }
                }
            }
        }
    }

    internal fun buildActionIntent(actionWrapper: NotificationCategory.a, bundle: Bundle): PendingIntent? {
        val notificationBundle = createNotificationBundle(bundle)

        // Reads the actions object keyed by c, then its entry named by b; a gap at any step gives
        // an empty URL.
        val url = notificationBundle.getActions()?.optJSONObject(actionWrapper.c)?.optString(actionWrapper.b.toString(), "") ?: ""

        // Foreground actions with a URL open it as a deep link; otherwise a non-null a goes to
        // NotificationAction, and without it the action acts like a plain tap through
        // buildContentIntent.
        return if (actionStateOf(actionWrapper) == NotificationActionState.ACTION_STATE_FOREGROUND && url.isNotBlank()) {
            buildDeepLinkIntent(url, bundle)
        } else {
            if (actionWrapper.a != null) {
                NotificationAction(actionWrapper, context, notificationBundle).pendingIntent
            } else {
                buildContentIntent(bundle)
            }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW above a launcher back stack, so backing out of the linked
     * screen lands in the app.
     */
    internal fun buildDeepLinkIntent(url: String, bundle: Bundle): PendingIntent? {
        val deepLinkIntent = Intent().apply {
            putExtras(bundle)
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
            addFlags(Intent.FLAG_FROM_BACKGROUND)
        }
        val requestCode = generateRequestCode()
        return buildBackStackIntent(requestCode, deepLinkIntent, PendingIntent.FLAG_UPDATE_CURRENT, bundle)
    }

    internal fun buildBackStackIntent(requestCode: Int, intent: Intent, flags: Int, bundle: Bundle): PendingIntent? {
        // A new builder each time, so no earlier call's intents are stacked again.
        val taskStackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        // With no launcher intent, the stack holds only the target intent.
        intentBuilder.buildLauncherIntent(context, bundle)?.let {
            taskStackBuilder.addNextIntent(it)
        }
        taskStackBuilder.addNextIntent(intent)

        val pendingIntentFlags = withMutableFlag(flags)
        return taskStackBuilder.getPendingIntent(requestCode, pendingIntentFlags)
    }

    /**
     * All [Intent]'s passed in to this method get all the extras from the original Bundle data
     * of the incoming notification embedded into them
     */
    @Throws(IllegalArgumentException::class)
    private fun buildIntentForComponent(intent: Intent, bundle: Bundle): PendingIntent? {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND)

        // Extras on the intent can override the flags and request code, defaulting to
        // FLAG_UPDATE_CURRENT and a clock-based code. They are read before the bundle is merged,
        // so bundle keys cannot change them.
        val flags = withMutableFlag(intent.getIntExtra("com.sailthru.mobile.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT))
        val requestCode = intent.getIntExtra("com.sailthru.mobile.sdk.EXTRA_KEY_REQUEST_CODE", generateRequestCode())
        intent.putExtras(bundle)

        var klazz: Class<*>? = null
        val componentName = intent.component

        var result: PendingIntent? = null

        // An intent without a component leaves result null, so null is returned.
        if (componentName != null) {
            try {
                klazz = Class.forName(componentName.className)
            } catch (e: ClassNotFoundException) {
                // An unknown class falls back to a launcher activity intent and is logged; klazz
                // stays null, so the checks below are skipped.
                val contextIntent = intentBuilder.buildLauncherIntent(context, bundle)
                result = PendingIntent.getActivity(context, requestCode, contextIntent, flags)

                if (SailthruSdk.instance == null) {
                    SailthruSdk.instance = SailthruSdk()
                }
                SailthruSdk.instance!!.logger.e("SailthruMobile", "Failed to find class \"${componentName.className}\" while building Notification PendingIntent, reverting to Application's Launcher Activity: $contextIntent")
            }
        }

        if (klazz != null) {
            // Tested before the general Activity branch so MessageActivity types get the launcher
            // back stack.
            if (MessageActivity::class.java.isAssignableFrom(klazz)) {
                result = buildBackStackIntent(requestCode, intent, flags, bundle)
            } else if (Activity::class.java.isAssignableFrom(klazz)) {
                result = PendingIntent.getActivity(context, requestCode, intent, flags)
            } else if (Service::class.java.isAssignableFrom(klazz)) {
                result = PendingIntent.getService(context, requestCode, intent, flags)
            } else if (BroadcastReceiver::class.java.isAssignableFrom(klazz)) {
                result = PendingIntent.getBroadcast(context, requestCode, intent, flags)
            } else {
                // Any other class, such as a ContentProvider, raises an exception rather than
                // returning null.
                throw IllegalArgumentException("All Intents used in notifications should be explicitly defined with an Activity, Service or BroadcastReceiver class")
            }
        }

        return result
    }

    /**
     * Keeps the low 28 bits of the millisecond clock, so the code is non-negative and repeats
     * about every 74.6 hours; for example, 0x123456789 masks to 0x3456789, which is 54,880,137.
     */
    private fun generateRequestCode(): Int {
        val currentMillis: Long = System.currentTimeMillis()
        return (currentMillis and 0xfffffffL).toInt()
    }
}
