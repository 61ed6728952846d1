package com.sailthru.mobile.sdk

import android.app.Activity
import android.os.Bundle
import app.notification.NotificationIntentFactory
import app.notification.SailthruSdk

/**
 * The tap target on S and later: sends the notification's content intent and finishes.
 */
class NotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        val factory = NotificationIntentFactory(this, SailthruSdk.instance!!.notificationConfig)
        factory.buildContentIntent(intent.extras ?: Bundle())?.send()
        finish()
    }
}
