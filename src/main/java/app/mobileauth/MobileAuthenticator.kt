/*
 * Runs one mobile authentication session against a REST backend. `start` fetches a mobile context,
 * or reuses the cached one, and reports it. `refresh` loads a refresh address, and `configureEid`
 * fetches the result token. Every request goes through one `RestClient` that shares this object's
 * coroutine scope. `start` sets `authState` and `mobileSessionToken`, and the later calls depend
 * on both, so a successful `start` must come first. `retryCount` is shared by every call and
 * resets only on a success or a cache hit, while `stop` and `close` change what the next `start`
 * can reuse.
 */
package app.mobileauth

import app.analytics.Analytics
import app.di.modules.DiHolder
import app.events.AnalyticsEvent
import org.slf4j.LoggerFactory
import app.refresh.BackendSession
import app.refresh.BackendSession.DocumentCallback
import app.refresh.BackendSession.EidCallback
import app.refresh.BackendSession.EmrtdCallback
import app.refresh.BackendSession.FeatureCallback
import app.refresh.UrlLoadingInterface
import de.authada.library.network.model.RefreshAddress
import de.authada.library.network.model.RestEidMobileCompleteContext
import de.authada.library.network.model.RestMobileContext
import de.authada.library.network.model.RestMobileContextResult
import de.authada.library.network.model.RestServerResponseError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.kodein.di.instance
import java.net.URL

class MobileAuthenticator(
  private val endpoint: URL,
  certHashes: List<String>,
  private val eidAccessType: EidAccessType,
  userAgentInfo: UserAgentInfo
) : BackendSession {

  /**
   * A `SupervisorJob` keeps one failed child, such as the tracking-id collector, from cancelling
   * the scope that the `RestClient` also uses.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  private val analytics: Analytics by DiHolder.di.instance()

  /**
   * This is declared as the interface but always built as a `RestClient`, which is why tracking
   * and `close` cast it back.
   */
  override val backend: UrlLoadingInterface =
    RestClient(endpoint, certHashes, userAgentInfo, scope)
  private val logger = LoggerFactory.getLogger(MobileAuthenticator::class.java)

  // Failure counts used to allow the client to fail and have some retries
  // for configuring the session
  private var retryCount = 0

  // Tries already used, subtracted from the tries left of the cached MobileContext
  private var failedAttempts = 0

  /**
   * Only a successful response or a cache hit calls this, so `retryCount` counts failures across
   * all request kinds since the last success.
   */
  private fun clearRetries() {
    retryCount = 0
  }

  private val contextValidator = MobileContextValidator()
  private var authState = MobileStartResponseParsed()

  /**
   * This is set only when `start` receives a valid context, and `configureEid` builds its request
   * path from it.
   */
  override var mobileSessionToken: String? = null

  private fun resetState() {
    authState = MobileStartResponseParsed()
  }

  /**
   * With `NUM_RETRIES` at 4, the first four failures since a success call `onSucceeded`, and the
   * fifth and every later one call `onFailed`.
   */
  private fun handleFailure(callback: FeatureCallback) {
    retryCount++
    if (retryCount > NUM_RETRIES) {
      callback.onFailed()
    } else {
      callback.onSucceeded()
    }
  }

  init {
    startTrackingIdCollection()
  }

  /**
   * The tracking-id flow is collected for as long as the scope lives, and each non-null id is sent
   * as its own analytics event.
   */
  private fun startTrackingIdCollection() {
    scope.launch {
      val backendClient = this@MobileAuthenticator.backend as? RestClient ?: return@launch
      val flow = backendClient.trackingId
      flow.collect { trackingId ->
        if (trackingId != null) {
          analytics.track(AnalyticsEvent("PROCESS_INFO", "TRACKING-ID", trackingId))
        }
      }
    }
  }

  override fun start(
    mobileToken: String,
    startAuthenticationCallback: EmrtdCallback,
    allowCache: Boolean
  ) {
    // reuse the cached MobileContext while tries are left
    val triesLeft = (authState.getEidFeatureInfo()?.bribeTecTriesLeft ?: 0) - failedAttempts
    // The cache is used only if the token matches, tries are left and the caller allows it.
    // Example: bribeTecTriesLeft 3 with failedAttempts 1 gives 2. A missing eidFeatureInfo gives 0
    // or less, so the call goes to the network.
    if (mobileToken == authState.getMobileToken() && triesLeft > 0 && allowCache) {
      logger.info("Gave MobileContext from local cache without network call")
      clearRetries()
      // The cached result is reported with `bribeTecTriesLeft` lowered to the remaining count
      // rather than the count the server gave.
      val result = authState.toResult()
      startAuthenticationCallback.onConfigured(
        result.copy(
          eidFeatureInfo = authState.getEidFeatureInfo()?.copy(bribeTecTriesLeft = triesLeft)
        )
      )
      return
    }

    logger.info("Will issue network call for MobileContext")
    // The cache is cleared before the request, so a failed or invalid response leaves nothing for
    // the next `start` to reuse.
    resetState()
    backend.loadPath(RestMobileContext::class.java, "mobile/start/$mobileToken",
      object : UrlLoadingInterface.SuccessCallback<RestMobileContext> {
        override fun onSuccess(answer: RestMobileContext) {
          // EID Backend is reachable -> reset count
          clearRetries()
          // A fresh context brings its own tries count, so earlier `stop` calls must no longer be
          // subtracted from it.
          failedAttempts = 0

          answer.serviceProviderName?.let {
            analytics.track(
              AnalyticsEvent(
                "PROCESS_INFO",
                "SERVICE_PROVIDER_NAME",
                it
              )
            )
          }

          if (contextValidator.isValidMobileContext(eidAccessType, answer)) {
            mobileSessionToken = answer.mobileSessionToken
            // When `eserviceURL` is absent, the endpoint's external form is used as the base, and
            // the path and token are appended directly without adding a separator.
            val _eserviceURL = answer.featureContexts?.eid?.eserviceURL
              ?: endpoint.toExternalForm()
            val bribeTecUrl = URL(_eserviceURL + "feature/eid/bribetec/" + answer.mobileSessionToken)

            authState = MobileStartResponseParsed.fromMobileContext(answer, bribeTecUrl, mobileToken)
            startAuthenticationCallback.onConfigured(authState.toResult())
          } else {
            // On an invalid context `authState` stays reset and `mobileSessionToken` keeps its
            // previous value.
            startAuthenticationCallback.onChipRead()
          }
        }

        override fun onError(e: Exception) {
          logger.error("Exception during RestCall to start new authentication session", e)
          // Connection and invalid-state errors go straight to their callbacks, while retryable
          // and unrecognised errors go through the shared retry count.
          when (e) {
            is ConnectionException -> {
              startAuthenticationCallback.onConnectionError()
            }

            is RetryableException -> {
              handleFailure(startAuthenticationCallback)
            }

            is InvalidStateException -> {
              startAuthenticationCallback.onInvalidState()
            }

            is RestServerResponseError -> {
              // Only these three server codes map to a specific callback, and every other code
              // counts as a retryable failure.
              when (e.code) {
                ErrorCode.NO_TRIES_LEFT.code ->
                  startAuthenticationCallback.onChipTimeout()

                ErrorCode.INVALID_MOBILE_TOKEN.code ->
                  startAuthenticationCallback.onChipError()

                ErrorCode.INCOMPATIBLE_CLIENT_VERSION.code ->
                  startAuthenticationCallback.onChipSkipped()

                else ->
                  handleFailure(startAuthenticationCallback)
              }
            }

            else -> {
              handleFailure(startAuthenticationCallback)
              logger.error("Unknown exception during BackendCommunicator.startNewAuthentication: ${e.message}")
            }
          }
        }
      })
  }

  /**
   * Each call lowers the tries the next cached `start` reports by one, until a fresh context
   * resets the count. For example, with 3 tries and two stops, the cache reports 1, and with three
   * stops it is bypassed.
   */
  override fun stop() {
    failedAttempts++
  }

  /**
   * This clears the cached context but not `mobileSessionToken`, and the client is shut down only
   * when it is a `RestClient`.
   */
  override fun close() {
    resetState()
    val backendClient = this@MobileAuthenticator.backend as? RestClient ?: return
    backendClient.shutdown()
  }

  /**
   * This is a fire-and-forget request with no caller callback: both outcomes are only logged,
   * though a success still clears the retry count.
   */
  override fun expectRefreshAddressError(refreshAddress: RefreshAddress) {
    backend.load(RestEidMobileCompleteContext::class.java, refreshAddress.url,
      object : UrlLoadingInterface.SuccessCallback<RestEidMobileCompleteContext> {
        override fun onSuccess(answer: RestEidMobileCompleteContext) {
          clearRetries()
          logger.warn("unExpected onSuccess response for RefreshAddress where error was expected")
        }

        override fun onError(e: Exception) {
          if (e is RestServerResponseError) {
            logger.info("Expected Error for Refresh Address Call received: $e")
            return
          }
          logger.info("Received error when calling RefreshAddress with Error expected: ${e.message}")
        }
      })
  }

  override fun refresh(
    refreshAddress: RefreshAddress,
    eidCompleteCallback: DocumentCallback
  ) {
    backend.load(RestEidMobileCompleteContext::class.java, refreshAddress.url,
      object : UrlLoadingInterface.SuccessCallback<RestEidMobileCompleteContext> {
        override fun onSuccess(answer: RestEidMobileCompleteContext) {
          // EID Backend is reachable -> reset count
          clearRetries()
          logger.info("Document Type: ${answer.documentType}")
          // A successful refresh discards the cached context, so the next `start` always goes to
          // the network.
          resetState()
          eidCompleteCallback.onRejected(answer.documentType)
        }

        override fun onError(e: Exception) {
          logger.error("Exception during RestCall to refresh address", e)
          when (e) {
            is ConnectionException -> {
              eidCompleteCallback.onConnectionError()
            }

            is RetryableException -> {
              handleFailure(eidCompleteCallback)
            }

            is InvalidStateException -> {
              eidCompleteCallback.onInvalidState()
            }

            is RestServerResponseError -> {
              when (e.code) {
                // This server code is reported as `onAccepted` instead of as a failure.
                ErrorCode.INVALID_MOBILE_SESSION_TOKEN.code ->
                  eidCompleteCallback.onAccepted()

                ErrorCode.NOT_ENABLED.code ->
                  handleFailure(eidCompleteCallback)

                ErrorCode.UNKNOWN_EID_SERVER_EXCEPTION.code ->
                  handleFailure(eidCompleteCallback)

                // Returning here leaves the callback uncalled, so the caller receives no
                // notification for this code.
                ErrorCode.REFRESH_ADDR_RESULT_HAS_ERROR.code ->
                  // no callback for this error
                  return

                ErrorCode.ESERVICE_RETURNS_SESSION_INVALID.code ->
                  eidCompleteCallback.onRetry()

                ErrorCode.INVALID_DOCUMENT.code ->
                  eidCompleteCallback.onSkipped()

                else ->
                  handleFailure(eidCompleteCallback)
              }
            }

            else -> {
              logger.error("Unknown exception during BackendCommunicator.sendEidCompleteCall: ${e.message}")
              handleFailure(eidCompleteCallback)
            }
          }
        }
      })
  }

  /**
   * This depends on `mobileSessionToken` from an earlier successful `start`.
   */
  override fun configureEid(finishAuthenticationCallback: EidCallback) {
    val resultToken = mobileSessionToken
    backend.loadPath(RestMobileContextResult::class.java, "mobile/result/$resultToken",
      object : UrlLoadingInterface.SuccessCallback<RestMobileContextResult> {
        override fun onSuccess(answer: RestMobileContextResult) {
          // EID Backend is reachable -> reset count
          clearRetries()
          logger.info("ResultToken received")
          // `close` runs before the callback, so the cache is already cleared and the client
          // already shut down when the caller is notified.
          close()
          finishAuthenticationCallback.onEidError(answer.resultToken)
        }

        override fun onError(e: Exception) {
          logger.error("Exception during RestCall to mobile result", e)
          when (e) {
            is ConnectionException -> {
              finishAuthenticationCallback.onConnectionError()
            }

            is RetryableException -> {
              handleFailure(finishAuthenticationCallback)
            }

            is InvalidStateException -> {
              finishAuthenticationCallback.onInvalidState()
            }

            is RestServerResponseError -> {
              handleFailure(finishAuthenticationCallback)
            }

            else -> {
              handleFailure(finishAuthenticationCallback)
              logger.error("Unknown exception during BackendCommunicator.finishAuthentication: ${e.message}")
            }
          }
        }
      })
  }

  companion object {
    private const val NUM_RETRIES = 4

    enum class EidAccessType(val value: String) {
      PIN("PIN"),
      CAN("CAN")
    }

    /**
     * Server errors are matched by comparing these numbers with `RestServerResponseError.code`.
     */
    enum class ErrorCode(val code: Int) {
      COMPLETION_CONDITION_NOT_MET(20001),
      INVALID_MOBILE_TOKEN(20002),
      INVALID_MOBILE_SESSION_TOKEN(20003),
      NOT_ENABLED(30002),
      NO_TRIES_LEFT(40001),
      UNKNOWN_EID_SERVER_EXCEPTION(50002),
      REFRESH_ADDR_RESULT_HAS_ERROR(50003),
      ESERVICE_RETURNS_SESSION_INVALID(50004),
      INVALID_DOCUMENT(50005),
      INCOMPATIBLE_CLIENT_VERSION(9999)
    }
  }
}
