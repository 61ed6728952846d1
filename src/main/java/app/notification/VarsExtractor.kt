package app.notification

import org.json.JSONObject

/**
 * Returns the "vars" object of a response, or null when it is missing or not an object.
 */
object VarsExtractor : (JSONObject) -> JSONObject? {
    override fun invoke(responseJson: JSONObject): JSONObject? {
        return responseJson.optJSONObject("vars")
    }
}
