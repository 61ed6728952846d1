package app.notification

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Serialises as {"value": ..., "type": type}. A null list becomes JSON null.
 */
internal class TypedListValue<T>(var values: ArrayList<T>?, val type: String) : JsonValue<T> {
    override fun toJson(): JSONObject {
        val value = JSONObject()
        if (values == null) {
            value.put("value", JSONObject.NULL)
        } else if ("date" == type) {
            // Dates are sent as seconds since the epoch
            val list = JSONArray()
            for (item in values!!) {
                // Items that are not Date are skipped. Integer division truncates, e.g. 1999 ms
                // becomes 1.
                if (item is Date) list.put(item.time / 1000)
            }
            value.put("value", list)
        } else {
            val list = JSONArray(values)
            value.put("value", list)
        }
        value.put("type", type)
        return value
    }

    override fun setValue(value: T?) {
        values = value as ArrayList<T>?
    }

    override fun getValue(): T? {
        return values as T?
    }

}
