package app.notification

import java.util.Date

import org.json.JSONObject

// Attribute holding a Date, written to JSON as seconds since the epoch.
class DateAttribute(var date: Date?) : JsonValue<Any> {
    override fun setValue(value: Any?) {
        date = value as Date?
    }

    override fun getValue(): Any? = date

    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        // Written in whole seconds, so 1,500 ms becomes 1. A null date becomes JSON null.
        jsonObject.put("value", if (date == null) JSONObject.NULL else date?.time?.div(1000))
        jsonObject.put("type", "date")
        return jsonObject
    }
}
