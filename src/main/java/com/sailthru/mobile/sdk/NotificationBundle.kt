package com.sailthru.mobile.sdk

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

/**
 * A notification's payload.
 */
class NotificationBundle(private val bundle: Bundle) {
    fun getBundle(): Bundle = bundle

    fun getMessageIdFromPayload(): String? = bundle.getString("message_id")

    /**
     * Made from the payload alone, leaving out the extras that the SDK adds, so that it stays the
     * same for one notification.
     */
    fun generateAndroidNotificationID(): Int {
        return bundle.keySet().filterNot { it.startsWith("com.sailthru.mobile.sdk.") }.sorted()
                .joinToString { it + "=" + bundle.getString(it) }.hashCode()
    }

    fun generateAndroidNotificationActionID(title: String): Int = (generateAndroidNotificationID().toString() + title).hashCode()

    fun isDeepLinkNotification(): Boolean = !getDeepLink().isNullOrEmpty()

    fun getDeepLink(): String? = bundle.getString("deep_link")

    /**
     * The payload's actions: category id to action title to URL.
     */
    fun getActions(): JSONObject? {
        val actions = bundle.getString("actions") ?: return null
        return try {
            JSONObject(actions)
        } catch (e: JSONException) {
            null
        }
    }
}
