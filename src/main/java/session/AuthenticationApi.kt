package session

import api.Can
import app.analytics.AnalyticsCallback

/** The eID library's entry point: start a session, authenticate with the PIN, give the CAN, stop. */
interface AuthenticationApi {
    fun start(mobileTokenString: String, startCallback: StartCallback, analyticsCallback: AnalyticsCallback?)
    fun enterCan(can: Can)
    fun pinAuthentication(pin: Pin, authenticationCallback: AuthenticationCallback)
    fun stop()
}
