package app.notification

import android.content.Context

/**
 * Gives the application context that [SailthruSdk.start] kept.
 */
internal object AppContextProvider {
    fun context(): Context = SailthruSdk.instance!!.context!!
}
