package app.notification

import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.enums.ImpressionType
import com.sailthru.mobile.sdk.model.Message

/**
 * Fills a MessageActivity with a fetched message, or ends its loading state on failure.
 */
internal class MessageFetchListener(val activity: MessageActivity) : TaskCallback {
    override fun onError(code: Int, error: Error) {
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        SailthruSdk.instance!!.logger.e(MessageActivity.TAG, String.format("Failed to fetch Message for MessageActivity: %d %s", code, error.message))
        activity.runOnUiThread { hideLoading(activity) }
    }

    override fun onSuccess(code: Int, response: Any) {
        onMessage(response as Message)
    }

    fun onMessage(message: Message) {
        // The message is cached and stored on the activity before the UI hop, so both hold it by
        // the time it is shown.
        SdkConfig.cacheMessage(message)
        activity.message = message
        activity.runOnUiThread {
            showMessage(activity, message)
        }
    }

    companion object {
        fun showMessage(activity: MessageActivity, message: Message) {
            activity.bindMessage(message)
            activity.displayMessage(message)
            val stream = MessageStream()
            stream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message)
            // An impression is counted on every detail view, but the message is marked read only
            // while it is unread.
            if (!message.isRead) stream.setMessageRead(message, null)
        }

        fun hideLoading(activity: MessageActivity) {
            activity.setLoadComplete(true)
        }
    }
}
