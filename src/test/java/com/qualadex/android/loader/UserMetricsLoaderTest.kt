/*
 * Checks that UserMetricsLoader counts inserted answers per question key and delivers the result
 * once. idleFor() runs the main looper for a fixed time so the loader's result can arrive. After a
 * restart with new data, no further delivery is expected, while AssetHelper itself already sees
 * the updated count.
 */
package com.qualadex.android.loader

import android.content.ContentValues
import android.os.Looper
import com.qualadex.android.AnswersProvider
import com.qualadex.android.AssetHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserMetricsLoaderTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun answer(key: String) {
        app.contentResolver.insert(AnswersProvider.CONTENT_URI, ContentValues().apply { put(AnswersProvider.COLUMN_QUESTION_KEY, key) })
    }

    private fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loadsAnsweredCountsOnce() {
        // Two "math" rows and one "art" row should be delivered as math=2 and art=1.
        listOf("math", "math", "art").forEach { answer(it) }
        val results = ArrayList<HashMap<String, Int>?>()
        val loader = UserMetricsLoader(app)
        loader.registerListener(0) { _, data -> results.add(data) }
        loader.startLoading()
        idleFor(1_000)
        assertEquals(listOf(hashMapOf("math" to 2, "art" to 1)), results)

        answer("art")
        // Stopping and starting again must not deliver a second result within 300 ms, even though
        // "art" now counts 2.
        loader.stopLoading()
        loader.startLoading()
        idleFor(300)
        assertEquals(1, results.size)
        assertEquals(hashMapOf("art" to 2), AssetHelper.loadQuestionsAnsweredCounts(app.contentResolver, "art"))
    }
}
