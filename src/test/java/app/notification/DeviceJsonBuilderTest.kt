/*
 * Round-trips a Device through DeviceJsonBuilder on a freshly started SDK. The first test writes
 * preferences, wrapper fields and custom attributes of several types to JSON, edits that JSON and
 * restores a second Device from it; the second test checks how restore treats unknown types, null
 * values, string lists and a later JSON with no custom block.
 */
package app.notification

import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeviceJsonBuilderTest {
    @Before
    fun start() {
        // Clearing instance makes start build a new SailthruSdk for each test instead of reusing
        // one from an earlier test.
        SailthruSdk.instance = null
        SailthruSdk.start(RuntimeEnvironment.getApplication())
    }

    @Test
    fun deviceRoundTripsThroughJson() {
        val device = Device()
        device.preferences().edit().putString("com.carnival.sdk.PREFS_KEY_USER_ID", "user-1").putString("CARNIVAL_KEY_TOKEN", "tok").apply()
        device.wrapperName = "flutter"
        device.attributes = hashMapOf("name" to TypedValueHolder("Ann", "string"), "seen" to DateAttribute(Date(90_500)),
                "days" to TypedListValue(arrayListOf(Date(1_999), Date(5_000)), "date"), "gone" to null)
        val json = DeviceJsonBuilder(device).populateDeviceInfo().toDeviceJson()
        val fields = json.getJSONObject("device")
        assertEquals("tok", fields.getString("token"))
        assertEquals("user-1", fields.getString("user_id"))
        assertTrue(fields.isNull("user_email"))
        assertEquals("flutter", fields.getString("wrapper_name"))
        assertTrue(fields.getBoolean("notifications_allowed"))
        // Dates are written in whole seconds: 90_500 ms becomes 90, and the list's 1_999 and 5_000
        // ms become 1 and 5.
        assertEquals("{\"value\":90,\"type\":\"date\"}", fields.getJSONObject("custom").getJSONObject("seen").toString())
        assertEquals("[1,5]", fields.getJSONObject("custom").getJSONObject("days").getJSONArray("value").toString())

        // Nulling user_id makes fromJson clear the stored user id from the preferences that both
        // Device objects share.
        fields.put("id", "device-1").put("user_id", JSONObject.NULL)
        val restored = DeviceJsonBuilder.fromJson(Device(), json)
        assertEquals("Ann", restored.attributes["name"]!!.getValue())
        // Seconds are multiplied back by 1000, so 90_500 ms returns as 90_000 and 1_999 as 1_000.
        assertEquals(Date(90_000), restored.attributes["seen"]!!.getValue())
        assertEquals(arrayListOf(Date(1_000), Date(5_000)), restored.attributes["days"]!!.getValue())
        // The null attribute is dropped on restore, with a warning naming it.
        assertFalse(restored.attributes.containsKey("gone"))
        assertTrue(ShadowLog.getLogsForTag("SailthruMobile").any { it.msg.startsWith("Failed to load custom device attribute gone") })
        assertNull(restored.preferences().getString("com.carnival.sdk.PREFS_KEY_USER_ID", null))
        assertEquals("flutter", restored.wrapperName)
        assertEquals("", restored.wrapperVersion)
    }

    @Test
    fun restoreRules() {
        val device = Device()
        device.preferences().edit().putString("CARNIVAL_KEY_TOKEN", "kept").apply()
        val json = JSONObject("{\"device\":{\"custom\":{\"odd\":{\"type\":\"colour\",\"value\":1},\"n\":{\"type\":\"integer\",\"value\":null}," +
                "\"tags\":{\"type\":\"string\",\"value\":[\"a\",\"b\"]}}}}")
        DeviceJsonBuilder.fromJson(device, json)
        assertTrue(device.attributes.containsKey("odd"))
        // An unknown type keeps its key with a null value rather than being dropped.
        assertNull(device.attributes["odd"])
        assertEquals("{\"value\":null,\"type\":\"integer\"}", device.attributes["n"]!!.toJson().toString())
        assertEquals("{\"value\":[\"a\",\"b\"],\"type\":\"string\"}", device.attributes["tags"]!!.toJson().toString())
        assertEquals("kept", device.token())
        device.attributes["seen"] = DateAttribute(null).apply { setValue(Date(2_000)) }
        assertEquals("{\"value\":2,\"type\":\"date\"}", device.attributes["seen"]!!.toJson().toString())

        // Without custom, restore empties the attributes and overwrites the stored token, and an
        // empty map writes no custom block.
        DeviceJsonBuilder.fromJson(device, JSONObject("{\"device\":{\"id\":\"d\",\"token\":\"new\"}}"))
        assertEquals("new", device.token())
        assertTrue(device.attributes.isEmpty())
        assertFalse(DeviceJsonBuilder(device).populateDeviceInfo().toDeviceJson().getJSONObject("device").has("custom"))
    }
}
