/*
 * Drives in-app messages end to end: a parcelled message or a message id is broadcast through
 * LocalBroadcastManager against a stubbed messages API. The tests then check the MessageView added
 * to the activity's content, the impression the stub recorded and where a tap leads. They also
 * cover one display across two activities in a session, fetching by id, and the cases that must
 * show nothing: an unknown id, a disabled SDK and a listener veto.
 */
package app.notification

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.model.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.MessagesApiStub

@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: MessagesApiStub
    private lateinit var activity: Activity

    @Before
    fun start() {
        stub = startSdkOnStub()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() {
        stub.stop()
        // SdkConfig is a process-wide object, so the switches the tests flip are put back for the
        // next test.
        SdkConfig.isEnabled = true
        SdkConfig.displayListener = null
    }

    private fun broadcast(extra: String, value: Any) {
        val intent = Intent("com.sailthru.mobile.sdk.MessageIntent")
        // Messages are put as Parcelable and ids as String, so the matching putExtra overload is
        // chosen.
        if (value is Message) intent.putExtra(extra, value) else intent.putExtra(extra, value as String)
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
        settle()
    }

    private fun shownViews(): List<MessageView> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Only direct children of the content view that are MessageViews count as shown.
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<MessageView>()
    }

    @Test
    fun parcelledMessageShowsViewCountsImpressionAndTapOpensDetail() {
        broadcast("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", Message("m1", "Hello", "Body", null, null, false))
        val view = shownViews().single()
        // Child 1 is the title, after the image view at 0.
        assertEquals("Hello", (view.getChildAt(1) as TextView).text)
        assertTrue(stub.records.contains("impression {\"message_id\":\"m1\",\"type\":\"IMPRESSION_TYPE_IN_APP_VIEW\"}"))
        view.performClick()
        settle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, started.component!!.className)
        assertEquals("m1", started.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"))
    }

    @Test
    fun secondActivityInSessionGetsTheMessageOnce() {
        // Replaces the activity with a second one started in the same session; exactly one view
        // must end up in its content.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        broadcast("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", Message("m1", "Hello", null, null, null, false))
        assertEquals(1, shownViews().size)
    }

    @Test
    fun messageIdIsFetchedFromApiThenShown() {
        broadcast("com.sailthru.mobile.sdk.MESSAGE_ID", "welcome")
        assertEquals("Welcome", (shownViews().single().getChildAt(1) as TextView).text)
    }

    @Test
    fun unknownIdDisabledSdkAndVetoShowNothing() {
        broadcast("com.sailthru.mobile.sdk.MESSAGE_ID", "unknown")
        // The unknown id gets a 404 from the stub and only a logged warning.
        assertTrue(ShadowLog.getLogsForTag("SailthruMobile").any { it.msg.contains("404") })

        SdkConfig.isEnabled = false
        broadcast("com.sailthru.mobile.sdk.MESSAGE_ID", "welcome")

        SdkConfig.isEnabled = true
        SdkConfig.displayListener = object : SdkConfig.DisplayListener {
            override fun shouldPresentInAppNotification(message: Message) = false
        }
        broadcast("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", Message("m2", "No", null, null, null, false))
        // Across all three cases nothing is shown and the stub records nothing.
        assertTrue(shownViews().isEmpty())
        assertTrue(stub.records.isEmpty())
    }
}
