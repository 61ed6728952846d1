/*
 * Covers RequestBlockingExecutor, the small callables that pass results on, and the JSON and date
 * helpers. The executor test blocks the calling thread's id and expects a submitted Tasks to be
 * refused and reported through onError, then to run once the thread is unblocked. The conversion
 * test pins exact parse and format results, including blank input, null values and two offset
 * styles.
 */
package app.notification

import android.content.Context
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.MessageStream
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SchedulingAndCallablesTest {
    @Test
    fun executorRunsTasksAndRefusesBlockedThreads() {
        val executor = RequestBlockingExecutor()
        // Waiting on an empty Runnable shows the worker runs submitted work.
        val worker = executor.submit(Runnable {})!!
        worker.get()
        val errors = AtomicInteger()
        // Nothing is expected to listen on loopback port 1, so the task ends in onError with code
        // -1 both when refused and when run.
        val task = Tasks("http://127.0.0.1:1/", object : TaskCallback {
            override fun onSuccess(code: Int, response: Any) = throw AssertionError()
            override fun onError(code: Int, error: Error) { errors.set(code) }
        })
        executor.blockThread(Thread.currentThread().id)
        // A blocked thread gets null from submit and a -1 reported to the callback, without the
        // request running.
        assertNull(executor.submit(task))
        assertEquals(-1, errors.get())
        assertTrue(executor.unblockThread(Thread.currentThread().id))
        errors.set(0)
        executor.submit(task)!!.get()
        assertEquals(-1, errors.get())
        executor.shutdown()
    }

    @Test
    fun callablesHandOnTheirResults() {
        UnreadCountUpdater(7L)
        assertEquals(7, MessageStream.unreadMessageCount)
        SailthruSdk.instance = null
        UnreadUpdateFailure(HttpError(500, "HTTP 500"))
        assertTrue(ShadowLog.getLogsForTag("SailthruMobile").any { it.msg == "Unable to update unread Message count." })
        // VarsExtractor yields the "vars" object as is, or null when "vars" is not an object.
        assertEquals("{\"a\":1}", VarsExtractor(JSONObject("{\"vars\":{\"a\":1}}")).toString())
        assertNull(VarsExtractor(JSONObject("{\"vars\":1}")))
        assertNull(JsonDiscardFunction(JSONObject("{}")))
        assertNull(JsonIgnoringFunction(JSONObject()).invoke(JSONObject("{}")))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        SaveNotificationSettings(prefs, 3).invoke(Device())
        assertEquals(3, prefs.getInt("com.carnival.sdk.PREFS_KEY_NOTIFICATION_SETTINGS", 0))
    }

    @Test
    fun jsonAndDateConversions() {
        val map = JsonUtils.toMap(JSONObject("{\"a\":{\"b\":[1,{\"c\":null}]},\"n\":null}"))!!
        assertEquals(mapOf("a" to mapOf("b" to listOf(1, mapOf("c" to null))), "n" to null), map)
        assertNull(JsonUtils.toMap(null))

        val formatter = DateFormatter()
        // Both "+01:00" and "+0000" offsets must parse; 01:00 at +01:00 is the epoch. Blank input
        // gives null, and 1500 ms formats as 00:00:01.500 in UTC.
        assertEquals(Date(0), formatter.parse("1970-01-01T01:00:00.000+01:00"))
        assertEquals(Date(0), formatter.parse("1970-01-01T00:00:00.000+0000"))
        assertNull(formatter.parse("  "))
        assertEquals("1970-01-01T00:00:01.500+0000", formatter.format(Date(1_500)))

        // Only Date elements are kept, as whole seconds: 1999 ms becomes 1 and "x" is dropped. A
        // null list gives a JSON null value.
        assertEquals("{\"value\":[1],\"type\":\"date\"}", TypedListValue(arrayListOf<Any>(Date(1_999), "x"), "date").toJson().toString())
        assertEquals("{\"value\":null,\"type\":\"date\"}", TypedListValue<Date>(null, "date").toJson().toString())
    }
}
