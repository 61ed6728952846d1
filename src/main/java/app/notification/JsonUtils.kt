package app.notification

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    // Converts a JSON object into a map, turning nested objects and arrays into maps and lists
    @JvmStatic
    fun toMap(jsonObject: JSONObject?): HashMap<Any, Any?>? {
        // A null object gives null, not an empty map.
        if (jsonObject == null) return null
        val map = HashMap<Any, Any?>()
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            try {
                val key = iterator.next()
                map[key] = unwrap(jsonObject.get(key))
            } catch (e: JSONException) {
                // Wraps the checked JSON error as unchecked, so callers need no try block.
                throw RuntimeException(e)
            }
        }
        return map
    }

    /**
     * Strings, numbers and booleans pass through unchanged. JSONObject.NULL becomes Kotlin null.
     * Nested objects and arrays are converted recursively.
     */
    fun unwrap(value: Any?): Any? {
        var result = value
        if (result == JSONObject.NULL) {
            result = null
        } else if (result is JSONObject) {
            result = toMap(result)
        } else if (result is JSONArray) {
            val array = result
            val list = ArrayList<Any?>()
            if (array.length() > 0) {
                for (i in 0 until array.length()) {
                    try {
                        list.add(unwrap(array.get(i)))
                    } catch (e: JSONException) {
                        throw RuntimeException(e)
                    }
                }
            }
            result = list
        }
        return result
    }
}
