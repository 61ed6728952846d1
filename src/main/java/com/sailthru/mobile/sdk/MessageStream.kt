package com.sailthru.mobile.sdk

import app.notification.SdkConfig
import app.notification.TaskCallback
import app.notification.Tasks
import com.sailthru.mobile.sdk.enums.ImpressionType
import com.sailthru.mobile.sdk.model.Message
import org.json.JSONObject

/**
 * The message stream: its unread count, impressions and read marks.
 */
class MessageStream {
    fun setUnreadMessageCount(count: Int) {
        unreadMessageCount = count
    }

    fun registerMessageImpression(type: ImpressionType, message: Message) {
        val body = JSONObject().put("message_id", message.messageID).put("type", type.name)
        Tasks(SdkConfig.apiUrl + "/impressions", null, body.toString()).submit()
    }

    /**
     * Marks the message read here and at the API. The listener, if any, is told of the outcome.
     */
    fun setMessageRead(message: Message, listener: TaskCallback?) {
        message.isRead = true
        Tasks(SdkConfig.apiUrl + "/messages/" + message.messageID + "/read", listener, "{}").submit()
    }

    companion object {
        @Volatile
        var unreadMessageCount = 0
            private set
    }
}
