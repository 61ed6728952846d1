package app.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sailthru.mobile.sdk.model.Message

class IntentBuilder {
    /**
     * The app's launch intent carrying the bundle, or null when the app has none.
     */
    fun buildLauncherIntent(context: Context, bundle: Bundle): Intent? {
        return context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtras(bundle)
    }

    /**
     * A broadcast for the app's own package, carrying the bundle, the message id and the message.
     */
    fun buildTappedIntent(context: Context, bundle: Bundle, action: String, messageId: String?, message: Message?): Intent {
        return Intent(action).setPackage(context.packageName)
                .putExtras(bundle)
                .putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
                .putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", message)
    }
}
