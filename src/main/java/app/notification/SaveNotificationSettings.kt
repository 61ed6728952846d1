/*
 * A device callback that, for any device it receives, stores the given settings integer in
 * preferences, written asynchronously through apply.
 */
package app.notification

import android.content.SharedPreferences

internal class SaveNotificationSettings(private val preferences: SharedPreferences, private val settings: Int) : (Device) -> Unit {
    override fun invoke(device: Device) {
        preferences.edit().putInt("com.carnival.sdk.PREFS_KEY_NOTIFICATION_SETTINGS", settings).apply()
    }
}
