package app.notification

import com.sailthru.mobile.sdk.model.Message

/**
 * The SDK's settings, and the messages it has already loaded.
 */
object SdkConfig {
    var isEnabled = true
    var displayListener: DisplayListener? = null

    /**
     * Base URL of the messages API, without a trailing slash.
     */
    var apiUrl = ""
    private val messages = HashMap<String, Message>()

    @Synchronized
    fun cacheMessage(message: Message) {
        messages[message.messageID] = message
    }

    @Synchronized
    internal fun cachedMessage(messageId: String): Message? = messages[messageId]

    interface DisplayListener {
        fun shouldPresentInAppNotification(message: Message): Boolean
    }
}
