package app.notification

import org.json.JSONObject

/**
 * Stateless mapper that returns null for every JSON object.
 */
object JsonDiscardFunction : (JSONObject) -> Any? {
    override fun invoke(json: JSONObject): Any? {
        return null
    }
}
