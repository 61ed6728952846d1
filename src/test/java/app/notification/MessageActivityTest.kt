/*
 * Tests MessageActivity against the messages API stub, which is started with a fresh SDK before
 * each test and stopped after it. open() builds the activity from intentForMessage, optionally
 * adds a parcelled Message, and settles so fetches and posts finish. The assertions check the
 * shown title, the hidden loading view, the message cache, and the stub's ordered records of
 * impressions and read marks.
 */
package app.notification

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.model.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.MessagesApiStub

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: MessagesApiStub

    @Before
    fun start() {
        stub = startSdkOnStub()
    }

    @After
    fun stop() = stub.stop()

    private fun open(messageId: String, message: Message? = null): MessageActivity {
        val intent = MessageActivity.intentForMessage(app, android.os.Bundle(), messageId)
        // With a parcelled message no fetch is needed; without one, the id goes to the stub's GET
        // /messages/<id>.
        if (message != null) intent.putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", message)
        val activity = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        settle()
        return activity
    }

    /**
     * Child 0 of the root layout is checked as the loading view and child 1 as the title text.
     */
    private fun layout(activity: MessageActivity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

    @Test
    fun parcelledMessageIsShownCachedCountedAndMarkedRead() {
        val message = Message("m1", "Hello", "Body", null, null, false)
        val activity = open("m1", message)
        assertEquals("Hello", (layout(activity).getChildAt(1) as TextView).text)
        assertEquals(View.GONE, layout(activity).getChildAt(0).visibility)
        assertEquals("m1", SdkConfig.cachedMessage("m1")!!.messageID)
        // The impression must be recorded before the read mark, because the list comparison
        // includes order.
        assertEquals(listOf("impression {\"message_id\":\"m1\",\"type\":\"IMPRESSION_TYPE_DETAIL_VIEW\"}", "read m1"), stub.records)
        assertTrue(activity.message!!.isRead)
    }

    @Test
    fun readMessageGetsOnlyAnImpression() {
        // The final true gives an already-read message, so only the impression may reach the stub.
        open("m2", Message("m2", "Read", null, null, null, true))
        assertEquals(listOf("impression {\"message_id\":\"m2\",\"type\":\"IMPRESSION_TYPE_DETAIL_VIEW\"}"), stub.records)
    }

    @Test
    fun fetchedMessageLoadsItsPageIntoTheWebView() {
        val activity = open("offer")
        assertEquals("Spring offer", activity.message!!.title)
        val loaded = shadowOf(activity.mWebView).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("ten percent off"))
        assertEquals(activity.message!!.url, loaded.historyUrl)
        assertSame(activity.message, SdkConfig.cachedMessage("offer"))
    }

    @Test
    fun failedFetchEndsTheLoadingState() {
        // "unknown" has no data file, so the stub answers 404; the message stays null, and the
        // loading view must still be hidden.
        val activity = open("unknown")
        assertEquals(null, activity.message)
        assertEquals(View.GONE, layout(activity).getChildAt(0).visibility)
    }
}
