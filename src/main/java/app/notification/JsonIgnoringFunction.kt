package app.notification

import org.json.JSONObject

/**
 * Maps any JSON object to null, whatever the input.
 */
class JsonIgnoringFunction(json: JSONObject) : (JSONObject) -> Any? {
    override fun invoke(json: JSONObject): Any? {
        return null
    }
}
