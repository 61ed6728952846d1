/*
 * Device fields the SDK reports: wrapper data and custom attributes are kept in memory, while the
 * push token and notification permission are read fresh on each call.
 */
package app.notification

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences

/**
 * This device as the SDK knows it. Stored values live in the SDK's preferences.
 */
class Device {
    private var id: String? = null
    var isGeoIpTrackingDisabled = false
    var wrapperName: String? = null
    var wrapperVersion: String? = null
    internal var attributes: MutableMap<String, JsonValue<*>?> = HashMap()

    /**
     * Needs SailthruSdk.start to have run, since AppContextProvider dereferences the kept context
     * with !!.
     */
    fun preferences(): SharedPreferences = AppContextProvider.context().getSharedPreferences("com.sailthru.mobile.sdk", Context.MODE_PRIVATE)

    /**
     * Null until a token is stored under that key.
     */
    fun token(): String? = preferences().getString("CARNIVAL_KEY_TOKEN", null)

    fun setId(id: String) {
        this.id = id
    }

    fun notificationsAllowed(): Boolean {
        val manager = AppContextProvider.context().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.areNotificationsEnabled()
    }
}
