package app.notification

import org.json.JSONObject

/**
 * A value that can be read, replaced and serialised to a JSON object.
 */
internal interface JsonValue<T> {
    fun toJson(): JSONObject?
    fun setValue(value: T?)
    fun getValue(): T?
}
