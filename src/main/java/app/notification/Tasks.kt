package app.notification

import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.model.Message
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * One HTTP request: a GET, or a POST when a body is given. The callback gets the response body,
 * the HTTP error, or code -1 when the request fails.
 */
internal open class Tasks(val url: String, val callback: TaskCallback?, private val body: String? = null) : Runnable {
    override fun run() {
        val code: Int
        val response: Any
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            code = connection.responseCode
            if (code >= 400) {
                callback?.onError(code, HttpError(code, "HTTP $code ${connection.responseMessage}"))
                return
            }
            response = parse(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            callback?.onError(-1, Error(e.toString(), e))
            return
        }
        callback?.onSuccess(code, response)
    }

    open fun parse(body: String): Any = body

    /**
     * Hands this request to the SDK's one worker.
     */
    fun submit() {
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        SailthruSdk.instance!!.getScheduler().submit(this)
    }

    /**
     * Fetches a message by id. A cached message needs no request.
     */
    class MessageFetch(private val messageId: String, callback: TaskCallback?) : Tasks(SdkConfig.apiUrl + "/messages/" + messageId, callback) {
        override fun run() {
            val cached = SdkConfig.cachedMessage(messageId)
            if (cached != null) callback?.onSuccess(200, cached) else super.run()
        }

        override fun parse(body: String): Any = Message(JSONObject(body))
    }
}
