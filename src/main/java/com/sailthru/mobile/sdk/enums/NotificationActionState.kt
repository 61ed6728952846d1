/*
 * Set by actionStateOf: foreground when an action has no intent.
 */
package com.sailthru.mobile.sdk.enums

enum class NotificationActionState {
    ACTION_STATE_FOREGROUND,
    ACTION_STATE_BACKGROUND
}
