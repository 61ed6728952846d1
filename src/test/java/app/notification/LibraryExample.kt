/*
 * Drives the SDK end to end under Robolectric against the local messages API stub and prints what
 * a host app would see instead of asserting. A broadcast asks for the "welcome" in-app message,
 * the shown view is clicked, and the intent that click started is replayed into a MessageActivity.
 * Then a notification content intent is built, and answers inserted through the content provider
 * are counted by UserMetricsLoader. settle() follows each step that hands work to the SDK's
 * worker, so views and fetched data exist before they are read.
 */
package app.notification

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.qualadex.android.AnswersProvider
import com.qualadex.android.loader.UserMetricsLoader
import com.sailthru.mobile.sdk.MessageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MessagesApiStub

/**
 * The host app's part, run under Robolectric against the messages API stub (see the README):
 * mvn -B test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Port 0 lets the system pick a free port, and baseUrl() reports the chosen one; it is
        // assigned before SailthruSdk.start.
        val stub = MessagesApiStub(0)
        SdkConfig.apiUrl = stub.baseUrl()
        SailthruSdk.start(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.sailthru.mobile.sdk.MessageIntent")
                .putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", "welcome"))
        settle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The newest child of the content frame is read as the in-app message view, and its second
        // child as the text.
        val view = content.getChildAt(content.childCount - 1) as ViewGroup
        println("In-app message shown: " + (view.getChildAt(1) as TextView).text)
        view.performClick()
        settle()
        // Robolectric only records started activities, so the recorded intent is used to build the
        // message screen by hand.
        val detail = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        settle()
        println("Message screen: " + detail.message?.title + " - " + detail.message?.text)

        val bundle = Bundle().apply { putString("message_id", "offer") }
        val contentIntent = NotificationIntentFactory(app, SailthruSdk.instance!!.notificationConfig).buildContentIntent(bundle)
        println("Notification content intent opens: " + shadowOf(contentIntent).savedIntent.component?.className)

        // Two "math" rows and one "history" row should give math=2 and history=1.
        listOf("math", "math", "history").forEach {
            app.contentResolver.insert(AnswersProvider.CONTENT_URI, ContentValues().apply { put(AnswersProvider.COLUMN_QUESTION_KEY, it) })
        }
        var counts: Map<String, Int>? = null
        val loader = UserMetricsLoader(app)
        loader.registerListener(0) { _, data -> counts = data }
        loader.startLoading()
        // Results arrive on the main looper, so it is idled repeatedly for up to two seconds;
        // counts stays null if nothing arrives.
        val end = System.currentTimeMillis() + 2_000
        while (counts == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Answered questions per key: $counts")
        stub.stop()
    }
}
