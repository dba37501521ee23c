/*
 * Keeps a reference to the activity that last resumed. It starts with the activity passed in, so
 * currentActivity is set before any callback arrives, and every other lifecycle callback does
 * nothing.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Follows which activity is in front, starting with the one the session was given. */
class ActivityLifecycleHandler(activity: Activity) : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity = activity
        private set

    /**
     * Only a resume changes the value, so a paused or destroyed activity stays current until
     * another activity resumes.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
