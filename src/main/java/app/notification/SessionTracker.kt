/*
 * Turns the app-wide activity lifecycle into session events by counting started activities; only
 * the start and stop hooks do anything.
 */
package app.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Hands each started activity to the listener. The session ends when the last started activity
 * stops.
 */
internal class SessionTracker(private val listener: SessionListener) : Application.ActivityLifecycleCallbacks {
    /**
     * Not synchronized; the lifecycle callbacks arrive on the main thread.
     */
    private var startedActivities = 0

    interface SessionListener {
        fun onSessionEnd()
        fun onActivityStarted(activity: Activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        listener.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // Two started activities give a count of 2; the first stop leaves 1, and the second
        // reaches 0 and ends the session.
        if (--startedActivities == 0) listener.onSessionEnd()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
