/*
 * Applies one app-wide font when the application starts, after base setup.
 */
package de.valvidex

import app.AppBase
import util.FontHelper

class MyApplication : AppBase() {

    override fun onCreate() {
        super.onCreate()
        FontHelper.applyFont(this, "wotfard_regular.otf")
    }
}
