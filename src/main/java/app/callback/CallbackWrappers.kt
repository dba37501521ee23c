/*
 * Each nested wrapper implements one callback interface and turns every method call into a lambda
 * handed to a TaskExecutor, which then invokes the same method on the wrapped callback with the
 * same arguments. Control flows caller → wrapper method → postCallback → executor → target
 * callback, so the target runs when and on whichever thread the executor decides. The wrappers
 * keep no state beyond the two constructor references, and they never filter, reorder or alter
 * calls. The create functions are how code outside the module builds these wrappers, because the
 * constructors are internal.
 */
package app.callback

import app.analytics.AnalyticsCallback
import app.events.AnalyticsEvent
import app.callbacks.AdditionalField
import app.callbacks.ApiListener
import app.callbacks.BackendData
import app.callbacks.CardError
import app.callbacks.PinError
import app.callbacks.ServiceError
import photo.IdentPhotoParams
import session.AuthTerminationReason
import session.AuthenticationCallback
import session.StartCallback
import session.StartTerminationReason
import concurrent.executor.TaskExecutor
import java.net.URI
import java.util.HashMap

/**
 * Wraps callbacks so that every invocation is posted through the given dispatcher
 * instead of being called directly.
 */
object CallbackWrappers {

    /**
     * The single hand-off point for every wrapper method, so any change to how callbacks are
     * dispatched only needs to be made here.
     */
    private fun postCallback(callbackDispatcher: TaskExecutor, action: () -> Unit) {
        callbackDispatcher.execute(action)
    }


    /**
     * The internal constructor means callers outside this module obtain it through
     * createAnalyticsCallback, typed only as AnalyticsCallback.
     */
    class AnalyticsCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val analyticsCallback: AnalyticsCallback
    ) : AnalyticsCallback {
        override fun onEvent(eventData: AnalyticsEvent) {
            // The lambda captures the eventData reference, not a copy, so the target sees the
            // object's state at the moment the executor runs the action.
            postCallback(callbackDispatcher) { analyticsCallback.onEvent(eventData) }
        }
    }


    /**
     * Every method is forwarded one-to-one. The order in which the target receives, for example,
     * onRemainingTries and then onPinError matches the caller's order only if the executor runs
     * posted actions in submission order.
     */
    class AuthenticationCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val authenticationCallback: AuthenticationCallback
    ) : AuthenticationCallback {
        override fun execute() {
            postCallback(callbackDispatcher) { authenticationCallback.execute() }
        }

        override fun onAuthenticationSuccess(resultToken: String) {
            postCallback(callbackDispatcher) { authenticationCallback.onAuthenticationSuccess(resultToken) }
        }

        override fun onSuccess() {
            postCallback(callbackDispatcher) { authenticationCallback.onSuccess() }
        }

        override fun onDocumentsRequired(documentBuilder: IdentPhotoParams) {
            postCallback(callbackDispatcher) { authenticationCallback.onDocumentsRequired(documentBuilder) }
        }

        override fun onFailure() {
            postCallback(callbackDispatcher) { authenticationCallback.onFailure() }
        }

        override fun onError(failedReason: CardError) {
            postCallback(callbackDispatcher) { authenticationCallback.onError(failedReason) }
        }

        override fun onAuthenticationTerminated(terminationReason: AuthTerminationReason) {
            postCallback(callbackDispatcher) { authenticationCallback.onAuthenticationTerminated(terminationReason) }
        }

        override fun onRedirect(uri: URI) {
            postCallback(callbackDispatcher) { authenticationCallback.onRedirect(uri) }
        }

        override fun requestField(requiredData: AdditionalField) {
            postCallback(callbackDispatcher) { authenticationCallback.requestField(requiredData) }
        }

        override fun onRemainingTries(retriesLeft: Int) {
            postCallback(callbackDispatcher) { authenticationCallback.onRemainingTries(retriesLeft) }
        }

        override fun onPinError(triesLeft: PinError) {
            postCallback(callbackDispatcher) { authenticationCallback.onPinError(triesLeft) }
        }
    }


    /**
     * Wraps StartCallback's three methods in the same way; none of them is handled locally.
     */
    class StartCallbackWrapper internal constructor(
        private val callbackDispatcher: TaskExecutor,
        private val startCallback: StartCallback
    ) : StartCallback {
        override fun execute() {
            postCallback(callbackDispatcher) { startCallback.execute() }
        }

        override fun onStartTerminated(terminationReason: StartTerminationReason) {
            postCallback(callbackDispatcher) { startCallback.onStartTerminated(terminationReason) }
        }

        /**
         * certificateInfo and dataToBeRead are mutable and are captured by reference. If the
         * caller changes them after this returns but before the executor runs the action, the
         * target sees the changed contents.
         */
        override fun onStarted(
            businessUseCase: String,
            certificateInfo: HashMap<String, String>,
            dataToBeRead: Array<String>
        ) {
            postCallback(callbackDispatcher) {
                startCallback.onStarted(
                    businessUseCase,
                    certificateInfo,
                    dataToBeRead
                )
            }
        }
    }


    /**
     * Wraps an ApiListener so that its three methods also run on the dispatcher.
     */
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
         * A null backendData is passed through to the target unchanged; no default value is
         * substituted.
         */
        override fun onAuthorization(backendData: BackendData?) {
            postCallback(callbackDispatcher) { startOnlyBackendCallback.onAuthorization(backendData) }
        }
    }


    /**
     * Each factory returns the interface type, so callers depend only on the callback contract and
     * can pass the result wherever the unwrapped callback was accepted.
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
