package session

import app.refresh.BackendSession
import fields.ProcessStatusHelper

/** The callbacks of the running session; a new holder drops those of an earlier session. */
class CallbackHolder {
    var startCallback: StartCallback? = null
    var authenticationCallback: AuthenticationCallback? = null
}

/** What the running session learned: the backend's configuration and the eID run's outcome. */
class SessionStore {
    var sessionConfiguration: BackendSession.BackendSessionConfig? = null
    var eidResultType: String? = null
    var additionalDataStatus: ProcessStatusHelper.Companion.AdditionalDataStatus =
        ProcessStatusHelper.Companion.AdditionalDataStatus.NONE
}

/** pinAuthentication was called before the session had started. */
class AuthenticationStateException(message: String) : RuntimeException(message)
