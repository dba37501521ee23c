/*
 * Watches every activity of an application through lifecycle callbacks to keep one live instance
 * of Activities_VideoLiveStreamActivity_LIVESWITCH, and to start it again when another activity
 * resumes while it is in picture-in-picture mode. The callbacks share this object's state:
 * activities holds each created activity that has not yet been destroyed, while isActive and
 * activityHash record the accepted instance. Nothing is tracked until register has been called
 * with the application.
 */
package de.valvidex.sdk.util

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Intent
import android.os.Bundle
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH

object PipActivityTracker {
    private val activityClass: Class<*> = Activities_VideoLiveStreamActivity_LIVESWITCH::class.java

    /**
     * Zero means no tracked instance is recorded, and onActivityDestroyed checks for it before
     * clearing.
     */
    private var activityHash = 0

    private var isActive = false
    private val activities: MutableList<Activity> = mutableListOf()
    /**
     * lazy yields one callbacks instance, so the unregister call in reset removes exactly the
     * object that an earlier register added.
     */
    private val callbacks = lazy(this::createLifecycleCallback)

    private class LifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
            if (activity::class.java == activityClass) {
                // Only one instance of the tracked activity may exist; close any further one.
                if (isActive && activity.hashCode() != activityHash) {
                    activity.finishAndRemoveTask()
                } else {
                    isActive = true
                    activityHash = activity.hashCode()
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
            if (activity::class.java != activityClass) {
                return
            }
            // Only the recorded instance clears the flag, so a second instance that was finished
            // on creation leaves isActive set when it is destroyed.
            if (activityHash != 0 && activity.hashCode() == activityHash) {
                isActive = false
                activityHash = 0
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity::class.java == activityClass) {
                return
            }
            if (!isActive) {
                return
            }
            // Bring the tracked activity back to the front while it is shown picture-in-picture.
            val pipActivity = activities.find { it::class.java == activityClass }
            if (pipActivity == null) {
                return
            }
            if (pipActivity.isInPictureInPictureMode) {
                activity.startActivity(Intent(activity, activityClass))
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }
        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }

    private fun createLifecycleCallback(): ActivityLifecycleCallbacks {
        return LifecycleCallbacks()
    }

    private fun getCallbacks(): ActivityLifecycleCallbacks {
        return callbacks.value
    }

    @Synchronized
    fun register(application: Application) {
        // Unregistering first keeps repeated register calls from adding the callbacks twice, and
        // it drops any activities tracked before.
        reset(application)
        application.registerActivityLifecycleCallbacks(getCallbacks())
    }

    private fun reset(application: Application) {
        isActive = false
        activities.clear()
        application.unregisterActivityLifecycleCallbacks(getCallbacks())
    }
}
