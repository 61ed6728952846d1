package app.notification

import org.json.JSONObject

/**
 * Serialises as {"value": value, "type": type}. A null value becomes JSON null.
 */
internal class TypedValueHolder(private var value: Any?, val type: String) : JsonValue<Any> {
    override fun toJson(): JSONObject {
        return JSONObject().put("value", value ?: JSONObject.NULL).put("type", type)
    }

    override fun setValue(value: Any?) {
        this.value = value
    }

    override fun getValue(): Any? = value
}
