/*
 * Holds notification categories keyed by id, where a later category with the same id replaces the
 * earlier, plus optional ways to build a tap's content intent.
 */
package com.sailthru.mobile.sdk

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

class NotificationConfig {
    val categories = HashMap<String, NotificationCategory>()
    var rawContentIntent: Intent? = null
    var contentIntentBuilder: ContentIntentBuilder? = null

    fun addCategory(category: NotificationCategory) {
        categories[category.id] = category
    }

    interface ContentIntentBuilder {
        fun build(context: Context, bundle: Bundle): PendingIntent?
    }
}
