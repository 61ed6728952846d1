package com.sailthru.mobile.sdk

import android.content.Intent

/**
 * A set of notification actions under one id.
 */
class NotificationCategory(val id: String) {
    val actions = ArrayList<a>()

    fun addAction(icon: Int, title: CharSequence, intent: Intent?, flags: Int): NotificationCategory {
        actions.add(a(intent, title, id, icon, flags))
        return this
    }

    /**
     * One action: a the intent, b the title, c the category id, d the icon, e the PendingIntent
     * flags.
     */
    class a(val a: Intent?, val b: CharSequence, val c: String, val d: Int, val e: Int)
}
