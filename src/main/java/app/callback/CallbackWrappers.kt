package app.callback

import analytics.AnalyticsCallback
import analytics.AnalyticsEvent
import app.callbacks.AdditionalField
import app.callbacks.ApiListener
import app.callbacks.BackendData
import app.callbacks.CardError
import app.callbacks.PinError
import app.callbacks.ServiceError
import document.DocumentBuilder
import app.session.AuthTerminationReason
import app.session.AuthenticationCallback
import app.session.StartCallback
import app.session.StartTerminationReason
import concurrent.executor.TaskExecutor
import java.net.URI
import java.util.HashMap

/**
 * Wraps callbacks so that every invocation is posted through the given dispatcher
 * instead of being called directly.
 */
object CallbackWrappers {

    /**
     * Each wrapper method returns once the action is handed to the dispatcher. Which thread the
     * callback runs on, and its order relative to earlier calls, is left entirely to the
     * dispatcher; nothing here serialises or orders events.
     */
    private fun postCallback(callbackDispatcher: TaskExecutor, action: () -> Unit) {
        callbackDispatcher.execute(action)
    }


    /**
     * The delegate is invoked only from posted actions, never directly on the caller's stack.
     */
    class AnalyticsCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val analyticsCallback: AnalyticsCallback
    ) : AnalyticsCallback {
        override fun onEvent(eventData: AnalyticsEvent) {
            postCallback(callbackDispatcher) { analyticsCallback.onEvent(eventData) }
        }
    }


    /**
     * Every method forwards its argument unchanged and keeps no state. Repeated or contradictory
     * events, such as onDone after onFailed, pass through exactly as given.
     */
    class AuthenticationCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val authenticationCallback: AuthenticationCallback
    ) : AuthenticationCallback {
        override fun onBegin() {
            postCallback(callbackDispatcher) { authenticationCallback.onBegin() }
        }

        override fun onResultToken(resultToken: String) {
            postCallback(callbackDispatcher) { authenticationCallback.onResultToken(resultToken) }
        }

        override fun onFinish() {
            postCallback(callbackDispatcher) { authenticationCallback.onFinish() }
        }

        override fun onDocumentBuilder(documentBuilder: DocumentBuilder) {
            postCallback(callbackDispatcher) { authenticationCallback.onDocumentBuilder(documentBuilder) }
        }

        override fun onDone() {
            postCallback(callbackDispatcher) { authenticationCallback.onDone() }
        }

        override fun onFailed(failedReason: CardError) {
            postCallback(callbackDispatcher) { authenticationCallback.onFailed(failedReason) }
        }

        override fun onTerminated(terminationReason: AuthTerminationReason) {
            postCallback(callbackDispatcher) { authenticationCallback.onTerminated(terminationReason) }
        }

        override fun onRedirect(uri: URI) {
            postCallback(callbackDispatcher) { authenticationCallback.onRedirect(uri) }
        }

        override fun onRequiredData(requiredData: AdditionalField) {
            postCallback(callbackDispatcher) { authenticationCallback.onRequiredData(requiredData) }
        }

        override fun onRetriesLeft(retriesLeft: Int) {
            postCallback(callbackDispatcher) { authenticationCallback.onRetriesLeft(retriesLeft) }
        }

        override fun onTriesLeft(triesLeft: PinError) {
            postCallback(callbackDispatcher) { authenticationCallback.onTriesLeft(triesLeft) }
        }
    }


    class StartCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val startCallback: StartCallback
    ) : StartCallback {
        override fun onStart() {
            postCallback(callbackDispatcher) { startCallback.onStart() }
        }

        override fun onTerminated(terminationReason: StartTerminationReason) {
            postCallback(callbackDispatcher) { startCallback.onTerminated(terminationReason) }
        }

        /**
         * The map and array are captured by reference, not copied, so changes the caller makes
         * after this returns may be seen when the posted action runs.
         */
        override fun onDataRequest(
            businessUseCase: String,
            certificateInfo: HashMap<*, *>,
            dataToBeRead: Array<String>
        ) {
            postCallback(callbackDispatcher) {
                startCallback.onDataRequest(
                    businessUseCase,
                    certificateInfo,
                    dataToBeRead
                )
            }
        }
    }


    class StartOnlyBackendCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val startOnlyBackendCallback: ApiListener
    ) : ApiListener {
        override fun execute() {
            postCallback(callbackDispatcher) { startOnlyBackendCallback.execute() }
        }

        override fun onServiceError(terminationReason: ServiceError) {
            postCallback(callbackDispatcher) { startOnlyBackendCallback.onServiceError(terminationReason) }
        }

        /**
         * A null backendData is forwarded as null with no check here.
         */
        override fun onAuthorization(backendData: BackendData?) {
            postCallback(callbackDispatcher) { startOnlyBackendCallback.onAuthorization(backendData) }
        }
    }


    /**
     * The wrapper constructors are internal, so code outside this module obtains wrappers only
     * through these factories, typed as the plain interface.
     */
    fun createAnalyticsCallback(
        callbackDispatcher: TaskExecutor,
        analyticsCallback: AnalyticsCallback
    ): AnalyticsCallback {
        return AnalyticsCallbackWrapper(callbackDispatcher, analyticsCallback)
    }

    fun createAuthenticationCallback(
        callbackDispatcher: TaskExecutor,
        authenticationCallback: AuthenticationCallback
    ): AuthenticationCallback {
        return AuthenticationCallbackWrapper(callbackDispatcher, authenticationCallback)
    }

    fun createStartCallback(
        callbackDispatcher: TaskExecutor,
        startCallback: StartCallback
    ): StartCallback {
        return StartCallbackWrapper(callbackDispatcher, startCallback)
    }

    fun createStartOnlyBackendCallback(
        callbackDispatcher: TaskExecutor,
        startOnlyBackendCallback: ApiListener
    ): ApiListener {
        return StartOnlyBackendCallbackWrapper(callbackDispatcher, startOnlyBackendCallback)
    }
}
