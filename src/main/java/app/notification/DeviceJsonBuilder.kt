/*
 * Turns a Device into a JSON description and restores a Device from JSON of the same shape. A
 * builder gathers fields in one private JSONObject: populateDeviceInfo fills platform, app, user,
 * token and custom attribute fields, and toDeviceJson wraps that object under a "device" key. The
 * companion's fromJson reads a "device" object back into the device's attributes, id, stored user
 * id, email and token, and its tracking and wrapper fields. Custom attributes travel as objects
 * with "type" and "value" keys, with dates as whole seconds.
 */
package app.notification

import android.content.pm.PackageManager
import android.os.Build

import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * For building device JSON objects
 */
internal class DeviceJsonBuilder(private var device: Device) {

    private var json: JSONObject = JSONObject()

    /**
     * Call before toDeviceJson, or the wrapper holds an empty object; calling it again overwrites
     * the same keys with current values.
     */
    fun populateDeviceInfo(): DeviceJsonBuilder {
        json.put("locale", Locale.getDefault().toString())
                .put("time_zone", TimeZone.getDefault().id)
                .put("hardware_name", Build.MODEL)
                .put("hardware_version", Build.HARDWARE)
                .put("os_name", "Android")
                .put("os_version", Build.VERSION.RELEASE)
                .put("sdk_version", "15.0.0")
                .put("platform", "Android")
                .put("push_platform", "gcm-android")
                .put("badge", 0)
                .put("app_version", getAppVersion())
                .put("api_version", "7")
        addUserId()
                .addUserEmail()

        json.put("token", device.token())
                .put("disabled_geoip_tracking", device.isGeoIpTrackingDisabled)
                .putOpt("wrapper_name", device.wrapperName)
                .putOpt("wrapper_version", device.wrapperVersion)
                .put("notifications_allowed", device.notificationsAllowed())
        addAttributes()

        return this
    }

    private fun addAttributes(): DeviceJsonBuilder {
        return addCustomAttributes(device.attributes)
    }

    private fun addUserEmail(): DeviceJsonBuilder {
        // A missing preference becomes JSONObject.NULL because put with a null value removes the
        // key, so user_email is always present.
        json.put("user_email", device.preferences().getString("com.carnival.sdk.PREFS_KEY_USER_EMAIL", null) ?: JSONObject.NULL)
        return this
    }

    private fun addUserId(): DeviceJsonBuilder {
        json.put("user_id", device.preferences().getString("com.carnival.sdk.PREFS_KEY_USER_ID", null) ?: JSONObject.NULL)
        return this
    }

    /**
     * A NameNotFoundException yields an empty string, while a package without a versionName yields
     * null, which put then leaves out of json.
     */
    private fun getAppVersion(): String? {
        val context = AppContextProvider.context()
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun toDeviceJson(): JSONObject {
        val deviceJson = JSONObject()
        deviceJson.put("device", json)
        return deviceJson
    }

    /**
     * Merges into any existing "custom" object, so earlier keys survive unless the same name is
     * written again; an empty map leaves "custom" untouched or absent, and a null attribute
     * becomes JSON null. For example, a DateAttribute at 1,500 ms writes
     * {"value":1,"type":"date"}, since its toJson divides by 1000 and truncates.
     */
    private fun addCustomAttributes(attrs: Map<String, JsonValue<*>?>): DeviceJsonBuilder {
        if (attrs.isEmpty()) return this

        val customAttributes = if (json.has("custom")) {
            json.getJSONObject("custom")
        } else {
            JSONObject()
        }

        attrs.keys.forEach { key ->
            val attribute = attrs[key]
            customAttributes.put(key, attribute?.toJson() ?: JSONObject.NULL)
        }
        json.put("custom", customAttributes)

        return this
    }

    companion object codec {
        @JvmStatic
        fun fromJson(device: Device, jsonObject: JSONObject): Device {
            try {
                val deviceObj = jsonObject.getJSONObject("device")

                restoreCustomAttributes(device, deviceObj.optJSONObject("custom"))

                device.setId(deviceObj.getString("id"))

                // A missing or JSON-null user_id puts a null string, which SharedPreferences
                // treats as removing the stored value.
                device.preferences().edit().putString("com.carnival.sdk.PREFS_KEY_USER_ID", getStringOrNull("user_id", deviceObj)).apply()

                device.preferences().edit().putString("com.carnival.sdk.PREFS_KEY_USER_EMAIL", getStringOrNull("user_email", deviceObj)).apply()

                // Unlike user id and email, the token is only written when its key exists, so a
                // response without it keeps the stored token.
                if (deviceObj.has("token")) {
                    device.preferences().edit().putString("CARNIVAL_KEY_TOKEN", getStringOrNull("token", deviceObj)).apply()
                }

                device.isGeoIpTrackingDisabled = deviceObj.optBoolean("disabled_geoip_tracking")

                device.wrapperName = deviceObj.optString("wrapper_name")
                device.wrapperVersion = deviceObj.optString("wrapper_version")
            } catch (ex: JSONException) {
                // The SDK singleton is created on demand so the error can go through its logger.
                if (SailthruSdk.instance == null) {
                    SailthruSdk.instance = SailthruSdk()
                }
                SailthruSdk.instance!!.logger.e("SailthruMobile", "Failed to build device from JSON: $ex")
            }

            return device
        }

        /**
         * isNull is true both for a missing key and for an explicit JSON null.
         */
        private fun getStringOrNull(key: String, jsonObj: JSONObject) = if (jsonObj.isNull(key)) null else jsonObj.getString(key)

        /**
         * Swaps in a fresh attribute map, then sets each old attribute's value to null, so holders
         * still referenced elsewhere read null. A null custom object leaves the device with no
         * attributes. Each key is parsed on its own; a malformed entry is logged and skipped
         * without stopping the rest.
         */
        private fun restoreCustomAttributes(device: Device, customJson: JSONObject?) {
            val existingAttributes = device.attributes
            device.attributes = HashMap()

            for (key in existingAttributes.keys) {
                existingAttributes[key]?.setValue(null)
            }

            if (customJson == null) return

            for (key in customJson.keys()) {
                try {
                    val value = customJson.getJSONObject(key)
                    val type = value.getString("type")
                    val objval = value["value"]

                    // An unsupported type still stores a null entry under its key. Dates need
                    // seconds converted; other types keep the raw JSON value, with JSON null
                    // giving a holder of null and arrays copied element by element.
                    val attr = when {
                        type !in ATTRIBUTE_TYPES -> null
                        type == "date" -> parseDateAttribute(value, objval)
                        value.isNull("value") -> TypedValueHolder(null, type)
                        objval is JSONArray -> {
                            val items = ArrayList<Any>()
                            for (i in 0 until objval.length()) {
                                items.add(objval.get(i))
                            }
                            TypedListValue(items, type)
                        }
                        else -> {
                            TypedValueHolder(objval, type)
                        }
                    }

                    synchronized(device) {
                        device.attributes[key] = attr
                    }
                } catch (e: Exception) {
                    if (SailthruSdk.instance == null) {
                        SailthruSdk.instance = SailthruSdk()
                    }
                    SailthruSdk.instance!!.logger.e("SailthruMobile", "Failed to load custom device attribute $key: ${e.localizedMessage}")
                }
            }
        }

        /**
         * Values are seconds multiplied by 1000 for Date, so a value of 1700 gives Date(1700000).
         * JSON null gives a DateAttribute without a date, and an array gives a list of dates
         * converted the same way.
         */
        private fun parseDateAttribute(value: JSONObject, objval: Any?): JsonValue<*> {
            return when {
                value.isNull("value") -> DateAttribute(null)
                objval is JSONArray -> {
                    val dates = ArrayList<Date>()
                    for (i in 0 until objval.length()) {
                        dates.add(Date(objval.getLong(i) * 1000))
                    }
                    TypedListValue(dates, "date")
                }
                else -> {
                    val date = Date(value.getLong("value") * 1000)
                    DateAttribute(date)
                }
            }
        }

        private val ATTRIBUTE_TYPES = arrayOf("string", "integer", "float", "boolean", "date")
    }
}
