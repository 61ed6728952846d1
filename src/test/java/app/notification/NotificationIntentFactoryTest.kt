/*
 * Checks how NotificationIntentFactory turns a payload Bundle into PendingIntents, reading the
 * wrapped Intent through Robolectric's savedIntent. Each test restarts the SDK and then changes
 * rawContentIntent or contentIntentBuilder on its NotificationConfig to steer the factory. The
 * cases cover plain content intents, precedence among builder, raw intent, deep link, message id
 * and launcher, and the component kind a raw intent names. They also cover action buttons and the
 * tap path through NotificationActivity.
 */
package app.notification

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.NotificationActivity
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.NotificationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationIntentFactoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var config: NotificationConfig

    @Before
    fun start() {
        // The instance is cleared so start() runs anew and config changes made by earlier tests
        // are not seen here.
        SailthruSdk.instance = null
        config = SailthruSdk.start(app).notificationConfig
    }

    private fun factory() = NotificationIntentFactory(app, config)

    private fun bundle(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

    private fun target(intent: PendingIntent?): Intent = shadowOf(intent).savedIntent

    /**
     * Registers a launcher activity for the app's own package, so a launcher query resolves to
     * android.app.Activity, which is the fallback the precedence and component tests expect.
     */
    private fun addLauncher() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "android.app.Activity" }
        })
    }

    @Test
    fun contentIntentsOpenDeepLinkOrMessageScreen() {
        val deepLink = target(factory().buildContentIntent(bundle("deep_link" to "https://shop.example/item")))
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals("https://shop.example/item", deepLink.dataString)

        val factory = factory()
        // A deep-link intent is built first on the same factory, yet the message-id intent must
        // still hold exactly one Intent, so earlier calls must not stack onto later ones.
        factory.buildContentIntent(bundle("deep_link" to "https://shop.example/other"))
        val stacked = shadowOf(factory.buildContentIntent(bundle("message_id" to "m1"))).savedIntents
        assertEquals(1, stacked.size)
        val message = stacked[0]
        assertEquals(MessageActivity::class.java.name, message.component!!.className)
        assertEquals("m1", message.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"))
    }

    @Test
    fun contentIntentPrecedence() {
        addLauncher()
        // The string "null" as message_id is expected to count as no id, so the launcher activity
        // is chosen.
        assertEquals("android.app.Activity", target(factory().buildContentIntent(bundle("message_id" to "null"))).component!!.className)

        // A raw content intent must win over a message id.
        config.rawContentIntent = Intent(app, NotificationActivity::class.java)
        assertEquals(NotificationActivity::class.java.name, target(factory().buildContentIntent(bundle("message_id" to "m1"))).component!!.className)

        val built = PendingIntent.getBroadcast(app, 7, Intent("built"), PendingIntent.FLAG_IMMUTABLE)
        // A ContentIntentBuilder must win over the raw intent and its PendingIntent is returned
        // unchanged, while a deep link still yields ACTION_VIEW.
        config.contentIntentBuilder = object : NotificationConfig.ContentIntentBuilder {
            override fun build(context: Context, bundle: Bundle) = built
        }
        assertEquals(built, factory().buildContentIntent(bundle("message_id" to "m1")))
        assertEquals(Intent.ACTION_VIEW, target(factory().buildContentIntent(bundle("deep_link" to "app://x"))).action)
    }

    @Test
    fun componentKinds() {
        addLauncher()
        // Each call sets a raw intent naming only a class. The factory must choose an activity,
        // service or broadcast PendingIntent to match; an unknown class falls back to the
        // launcher, and a class of none of these kinds, such as String, must throw
        // IllegalArgumentException.
        fun build(className: String): PendingIntent? {
            config.rawContentIntent = Intent().setComponent(ComponentName(app, className))
            return factory().buildContentIntent(Bundle())
        }
        assertTrue(shadowOf(build(NotificationActivity::class.java.name)).isActivityIntent)
        assertTrue(shadowOf(build("android.app.IntentService")).isServiceIntent)
        assertTrue(shadowOf(build("android.appwidget.AppWidgetProvider")).isBroadcastIntent)
        assertEquals("android.app.Activity", target(build("com.example.Missing")).component!!.className)
        try {
            build("java.lang.String")
            throw AssertionError("expected IllegalArgumentException")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun actionIntents() {
        // "View" has no intent of its own, while "No" carries a "dismiss" broadcast intent.
        val category = NotificationCategory("st_cat_view").addAction(0, "View", null, 0).addAction(0, "No", Intent("dismiss"), 0)
        val (view, no) = category.actions
        // The actions JSON maps category id to button title to URL, so "View" under st_cat_view
        // should open that URL.
        val payload = bundle("actions" to "{\"st_cat_view\":{\"View\":\"https://shop.example/view\"}}", "message_id" to "m1")
        assertEquals("https://shop.example/view", target(factory().buildActionIntent(view, payload)).dataString)

        // A button with its own intent must be sent as a broadcast, with message_id copied into
        // its extras.
        val dismiss = factory().buildActionIntent(no, bundle("message_id" to "m1"))
        assertTrue(shadowOf(dismiss).isBroadcastIntent)
        assertEquals("dismiss", target(dismiss).action)
        assertEquals("m1", target(dismiss).getStringExtra("message_id"))

        // Without an actions entry, the "View" button falls back to the message screen for the id.
        assertEquals(MessageActivity::class.java.name, target(factory().buildActionIntent(view, bundle("message_id" to "m1"))).component!!.className)
        assertEquals(11, config.categories.size)
    }

    @Test
    fun tapGoesToNotificationActivityOnlyForActivityContent() {
        // A tap on activity content goes through NotificationActivity; created with the wrapped
        // intent, that activity must finish at once and start the deep link.
        val tap = factory().buildIntent(bundle("deep_link" to "https://shop.example/item"), null)
        assertEquals(NotificationActivity::class.java.name, target(tap).component!!.className)

        val activity = Robolectric.buildActivity(NotificationActivity::class.java, target(tap)).create().get()
        assertTrue(activity.isFinishing)
        assertEquals("https://shop.example/item", shadowOf(app).nextStartedActivity.dataString)

        // When the raw intent names a broadcast receiver, the tap must skip NotificationActivity
        // and become a NOTIFICATION_TAPPED broadcast with no explicit component.
        config.rawContentIntent = Intent().setComponent(ComponentName(app, "android.appwidget.AppWidgetProvider"))
        val broadcast = factory().buildIntent(bundle("message_id" to "m1"), null)
        assertTrue(shadowOf(broadcast).isBroadcastIntent)
        assertEquals("com.sailthru.mobile.sdk.NOTIFICATION_TAPPED", target(broadcast).action)
        assertNull(target(broadcast).component)
    }
}
