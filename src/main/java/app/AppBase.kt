package app

import android.app.Application

/**
 * Application base of the app: the place for setup that every start needs before the app's own
 * onCreate runs.
 */
open class AppBase : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}
