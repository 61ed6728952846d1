package app.notification

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MessagesApiStub

/**
 * Lets the SDK's worker and the main looper run until both have nothing left to do.
 */
internal fun settle() {
    repeat(4) {
        SailthruSdk.instance!!.getScheduler().submit(Runnable {})!!.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Starts the messages API stub on a free port and the SDK, anew, pointed at it.
 */
internal fun startSdkOnStub(): MessagesApiStub {
    val stub = MessagesApiStub(0)
    SdkConfig.apiUrl = stub.baseUrl()
    SailthruSdk.instance = null
    SailthruSdk.start(RuntimeEnvironment.getApplication())
    return stub
}
