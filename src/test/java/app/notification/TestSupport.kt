package app.notification

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Lets the SDK's worker and the main looper run until both have nothing left to do.
 */
internal fun settle() {
    repeat(4) {
        SailthruSdk.instance!!.getScheduler().submit(Runnable {})!!.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
