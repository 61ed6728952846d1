package app.notification

import com.sailthru.mobile.sdk.MessageStream

object UnreadCountUpdater : (Any?) -> Unit {
    override fun invoke(count: Any?) {
        // The count may arrive as any Number. Anything else throws ClassCastException.
        MessageStream().setUnreadMessageCount((count as Number).toInt())
    }
}
