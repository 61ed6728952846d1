package app.notification

import com.sailthru.mobile.sdk.HttpError

object UnreadUpdateFailure : (HttpError) -> Unit {
    /**
     * This failure only logs a warning. Nothing is retried.
     */
    override fun invoke(httpError: HttpError) {
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        SailthruSdk.instance!!.logger.w("SailthruMobile", "Unable to update unread Message count.")
    }
}
