/*
 * Runs one eID authentication session. start() tracks activity lifecycle, builds a card provider
 * and opens a backend mobile session. When the backend config arrives and passes ident-photo
 * validation, the eID core starts PIN authentication. The core then reports card and protocol
 * events through the CommunicatorCallback overrides, which forward them to the wrapped client
 * callbacks held in callbackHolder. After a card read, onSuccess refreshes the backend and then
 * does one of three things: requests extra fields, asks for ident-photo documents, or finishes the
 * eID step at the backend. A private state value gates pinAuthentication(), and stop() resets the
 * core, the backend and all session data.
 */
package session

import app.analytics.AnalyticsCallback
import app.callbacks.AalConfig
import app.callbacks.ApiListener
import app.callbacks.BackendData
import app.callbacks.Notifier
import api.Can
import app.callbacks.CardError
import app.callbacks.ServiceError
import card.apdu.CardProvider
import app.auth.EidSessionController as EidCoreCommunicator
import app.auth.PaceHandlerFactory
import app.auth.CallBackSecurity
import de.authada.library.identphoto.IdentPhotoConfigValidator
import de.authada.library.network.model.RefreshAddress
import concurrent.executor.TaskExecutor
import app.core.CommunicatorCallback as EidSessionCallbacks
import fields.ProcessStatusHelper
import injection.KodeinSetupDefault
import app.di.modules.analyticsModule
import kotlinx.coroutines.CoroutineScope
import lifecycle.ActivityLifecycleHandler
import org.slf4j.LoggerFactory
import app.refresh.BackendSession
import app.refresh.EntryMode
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import photo.IdentPhotoParams
import process.ProcessKeeper
import setup.KodeinSetup
import app.callback.CallbackWrappers
import wrapper.toBackendData

/**
 * Per-session state lives in mutable fields (callbackHolder, sessionStore, eidSession, state), and
 * start() and resetSession() replace these wholesale rather than clearing them. DI-provided
 * collaborators are resolved through `by di.instance()` from the container that kodeinSetup
 * builds. The class is open, and getSessionResultType and startMobileSession are protected open,
 * so a subclass can change the result type used for the document check and how the backend session
 * is opened.
 */
open class EidSessionController(
    private val aalConfig: AalConfig,
    private val kodeinSetup: KodeinSetup = KodeinSetupDefault(),
) : AuthenticationApi, EidSessionCallbacks, DIAware {

    /**
     * Built on first access to any DI-delegated property, from the configuration and this
     * controller.
     */
    override val di: DI by lazy {
        kodeinSetup.createDi(aalConfig, this)
    }
    /**
     * The application is used only to register and unregister lifecycleCallbacks.
     */
    private val application = aalConfig.activity.application
    /**
     * Null until createEidCore runs and after resetSession. start only proceeds to the backend
     * when this is non-null after createEidCore.
     */
    private var eidSession: CardProvider? = null

    /**
     * A fresh empty holder is installed on every start and reset, so callbacks from an earlier
     * session stop receiving events.
     */
    private var callbackHolder: CallbackHolder = CallbackHolder()

    /**
     * Holds the analytics callback wrapped with the dispatcher. It is passed, possibly null, to
     * analyticsModule and ProcessKeeper in startMobileSession.
     */
    private var sessionSettings: AnalyticsCallback? = null

    private var sessionKeeper: ProcessKeeper? = null
    private val logger = LoggerFactory.getLogger(this::class.java)

    private val cardProviderFactory: PaceHandlerFactory by di.instance()

    val backendCommunicator: BackendSession by di.instance()

    val eidCoreCommunicator: EidCoreCommunicator by di.instance()

    /**
     * CallbackWrappers uses this executor to wrap every client callback, and startEidCore also
     * hands it to the eID core.
     */
    private val callbackDispatcher: TaskExecutor by di.instance()

    /**
     * Holds the backend config, the eID result type and the additional-data status of the current
     * session. start and resetSession replace it with a new instance.
     */
    private var sessionStore = SessionStore()

    private val coroutineScope: CoroutineScope by di.instance()

    /**
     * pinAuthentication checks only STARTED. NOT_STARTED is the initial value and is set again by
     * stop and by onEidError. STARTED is set in onCertificateAndChatObtained. The two incomplete
     * states are set in onRejected and checkIdentPhotoDocument, after which pinAuthentication
     * throws.
     */
    private enum class SessionState {
        NOT_STARTED,
        STARTED,
        AUTHENTICATION_INCOMPLETE_ADDITIONAL_DATA_REQUIRED,
        AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED,
    }

    private var state = SessionState.NOT_STARTED

    /**
     * Ident photo counts as enabled whenever the backend config has any documentFeatureInfo, even if
     * every list inside is empty.
     */
    private fun isIdentPhotoEnabled(): Boolean = sessionStore.sessionConfiguration?.documentFeatureInfo != null

    // saving data from session, getting the card provider
    // and starting the mobile session
    override fun start(
        mobileTokenString: String,
        startCallback: StartCallback,
        analyticsCallback: AnalyticsCallback?,
    ) {
        // Unregistering first keeps the same handler from being added twice when start is called
        // again without stop, because the application keeps a list of callbacks.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // The start callback is stored wrapped with the dispatcher, and every later start-phase
        // event reads it from this new holder.
        callbackHolder = CallbackHolder()
        callbackHolder.startCallback = CallbackWrappers.createStartCallback(callbackDispatcher, startCallback)

        // cleaning up and starting anew
        sessionStore = SessionStore()

        // If eidSession is still null afterwards, start ends here without invoking any callback
        // itself. The factory's lambda in createEidCore is the only route here for NFC_NOT_ACTIVE.
        createEidCore()
        if (eidSession != null) {
            // card provider is available. Starting the backend session next
            startMobileSession(
                mobileTokenString,
                object : ApiListener {
                    // startMobileSession routes the backend's onConnectionError here, so a
                    // connection failure reaches the start callback's execute.
                    override fun execute() {
                        callbackHolder.startCallback?.execute()
                    }

                    // Each ServiceError maps onto the StartTerminationReason of the same name.
                    // Because this when is an expression with no else branch, adding a
                    // ServiceError constant will not compile until it is mapped here.
                    override fun onServiceError(terminationReason: ServiceError) {
                        callbackHolder.startCallback?.let {
                            it.onStartTerminated(
                                when (terminationReason) {
                                    ServiceError.GENERAL_HTTP_ERROR -> StartTerminationReason.GENERAL_HTTP_ERROR
                                    ServiceError.CERTIFICATE_PINNING_FAILED -> StartTerminationReason.CERTIFICATE_PINNING_FAILED
                                    ServiceError.NEW_MOBILE_TOKEN_NEEDED -> StartTerminationReason.NEW_MOBILE_TOKEN_NEEDED
                                    ServiceError.INVALID_MOBILE_TOKEN -> StartTerminationReason.INVALID_MOBILE_TOKEN
                                    ServiceError.INVALID_PROCESS_REQUIREMENTS -> StartTerminationReason.INVALID_PROCESS_REQUIREMENTS
                                    ServiceError.INCOMPATIBLE_CLIENT_VERSION -> StartTerminationReason.INCOMPATIBLE_CLIENT_VERSION
                                },
                            )
                        }
                    }

                    // This is reached only after validateIdentPhotoSession returned true. The
                    // backendData argument is not used. startEidCore then begins PIN
                    // authentication on the card.
                    override fun onAuthorization(backendData: BackendData?) {
                        // yay we are connected with our backend
                        logger.info("Opened ACME backend session successfully")
                        startEidCore()
                    }
                },
                analyticsCallback,
            )
        }
    }

    /**
     * This is called from onRejected only when ident photo is enabled. Missing allowed or
     * forbidden lists are passed as empty lists. If the validator accepts the result type, state
     * becomes DOCUMENTS_REQUIRED and the client receives IdentPhotoParams. Otherwise the session
     * terminates with DOCUMENT_NOT_ALLOWED and state is left unchanged.
     */
    private fun checkIdentPhotoDocument() {
        // Checking supported eID documents
        if (IdentPhotoConfigValidator.isEidDocTypeAllowedForIdentPhoto(
                sessionStore.sessionConfiguration?.documentFeatureInfo?.allowedDocumentIdentifiers ?: emptyList(),
                sessionStore.sessionConfiguration?.documentFeatureInfo?.forbiddenDocumentIdentifiers ?: emptyList(),
                getSessionResultType(),
            )
        ) {
            state = SessionState.AUTHENTICATION_INCOMPLETE_DOCUMENTS_REQUIRED
            callbackHolder.authenticationCallback?.onDocumentsRequired(createEidParams())
        } else {
            // if the used document is not in the whitelist and we require specific ones, we have to error out.
            logger.warn(
                "Card with eid result type ${getSessionResultType()} was used, but no suitable whitelisted ident photo document type was found. Double check your session config. List of accepted ident photo documents is: ${sessionStore.sessionConfiguration?.documentFeatureInfo?.allowedDocumentIdentifiers} list of forbidden documents: ${sessionStore.sessionConfiguration?.documentFeatureInfo?.forbiddenDocumentIdentifiers}",
            )
            logger.warn("Terminating with DOCUMENT_NOT_ALLOWED as this document cannot be used according to session config.")
            callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.DOCUMENT_NOT_ALLOWED)
        }
    }

    /**
     * Every missing list becomes an empty list. The result type is read from sessionStore
     * directly, so an override of getSessionResultType does not change these params.
     */
    private fun createEidParams(): IdentPhotoParams =
        IdentPhotoParams(
            sessionStore.eidResultType,
            sessionStore.sessionConfiguration?.documentFeatureInfo?.allowedDocumentIdentifiers ?: emptyList(),
            sessionStore.sessionConfiguration?.documentFeatureInfo?.forbiddenDocumentIdentifiers ?: emptyList(),
            sessionStore.sessionConfiguration?.documentFeatureInfo?.requiredFields ?: emptyList(),
            sessionStore.sessionConfiguration?.documentFeatureInfo?.allowedImageIdentifiers ?: emptyList(),
            application,
        )

    // finishes the eID authentication at the backend
    private fun setUpAuthCallbacks() {
        // The registered callbacks read callbackHolder and sessionStore when they fire, not when
        // registered, so a reset in between leaves them with empty holders.
        backendCommunicator.configureEid(
            object : BackendSession.EidCallback {
                override fun onConnectionError() {
                    getCallbackHolder().authenticationCallback?.execute()
                }

                override fun onEidError(result: String) {
                    state = SessionState.NOT_STARTED
                    // The redirect is sent only when the config carries a returnUrl, and always
                    // before the result callback.
                    sessionStore.sessionConfiguration
                        ?.returnUrl
                        ?.let { callbackHolder.authenticationCallback?.onRedirect(it) }
                    callbackHolder.authenticationCallback?.onAuthenticationSuccess(result ?: "")
                }

                override fun onSucceeded() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.GENERAL_HTTP_ERROR)
                }

                override fun onFailed() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.GENERAL_HTTP_ERROR)
                }
                override fun onInvalidState() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.CERTIFICATE_PINNING_FAILED)
                }
            },
        )
    }

    // CAN/PIN are directly forwarded to eid-lib here
    override fun enterCan(can: Can) {
        // Unlike pinAuthentication, no state check guards this call.
        eidCoreCommunicator.setCan(CallBackSecurity.toCan(can.digits))
    }

    override fun pinAuthentication(
        pin: Pin,
        authenticationCallback: AuthenticationCallback,
    ) {
        // STARTED is set only by onCertificateAndChatObtained. So this throws when called before
        // the certificate arrives, after stop, or once the session is waiting for additional data
        // or documents.
        if (state != SessionState.STARTED) {
            throw AuthenticationStateException("Authentication not yet started. You need to call start() before you can call pinAuthentication()")
        }
        // The wrapped callback goes into the holder so card events reach it. It is handed to the
        // eID core before the password is submitted, so the core already has a receiver when
        // submission responds.
        val wrappedAuthenticationCallback = CallbackWrappers.createAuthenticationCallback(callbackDispatcher, authenticationCallback)
        callbackHolder.authenticationCallback = wrappedAuthenticationCallback
        eidCoreCommunicator.setPasswordHandlingCallback(wrappedAuthenticationCallback)
        eidCoreCommunicator.submitPassword(CallBackSecurity.toPassword(pin.digits))
    }

    // goes to the authentication callback, or to the start callback while no authentication is running
    override fun onConnectionError() {
        var f: Notifier? = callbackHolder.authenticationCallback
        if (f == null) f = callbackHolder.startCallback
        f?.execute()
    }

    /**
     * This card event and the ones below are forwarded only to the authentication callback. Before
     * pinAuthentication sets one, they are dropped.
     */
    override fun onCardFound() {
        callbackHolder.authenticationCallback?.onSuccess()
    }

    override fun onCardLost() {
        callbackHolder.authenticationCallback?.onFailure()
    }

    override fun onProgress(remainingTries: Int) {
        callbackHolder.authenticationCallback?.onRemainingTries(remainingTries)
    }

    override fun onWrongCard() {
        callbackHolder.authenticationCallback?.onError(CardError.NO_EID_CARD)
    }

    override fun onCardDeactivated() {
        callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.CARD_DEACTIVATED)
    }

    override fun onCardUnrecoverablyLost() {
        callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.CARD_LOST)
    }

    override fun onCardBlocked() {
        callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.CARD_BLOCKED)
    }

    /**
     * This follows the same rule as onConnectionError. While no authentication callback exists,
     * the start callback receives EID_AUTHENTICATE_ERROR as a start termination.
     */
    override fun onError() {
        if (callbackHolder.authenticationCallback == null) {
            callbackHolder.startCallback?.onStartTerminated(StartTerminationReason.EID_AUTHENTICATE_ERROR)
        } else {
            callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.EID_AUTHENTICATE_ERROR)
        }
    }

    override fun onCertificateAndChatObtained(
        certificateInfo: HashMap<String, String>,
        dataToBeRead: Array<String>,
    ) {
        // This is the only transition that unlocks pinAuthentication. businessUseCase becomes an
        // empty string when the config or its transactionInfo is missing.
        state = SessionState.STARTED
        val context = sessionStore.sessionConfiguration?.transactionInfo
        callbackHolder.startCallback?.onStarted(context?.businessUseCase ?: "", certificateInfo, dataToBeRead)
    }

    /**
     * The eID core is stopped and reset while the old callbacks are still held. State is set back
     * last.
     */
    override fun stop() {
        // cancel the eid process
        eidCoreCommunicator.stopAndReset()
        // release callbacks and session data
        resetSession()
        state = SessionState.NOT_STARTED
    }

    private fun resetSession() {
        // After this, events arriving from the backend or core find an empty holder and reach no
        // client. State is not touched here; stop sets it.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        backendCommunicator.close()
        eidSession = null
        callbackHolder = CallbackHolder()
        sessionSettings = null
        sessionStore = SessionStore()
    }

    // if the result of the backendcommunicator was a success, we are going to read from card
    private fun startEidCore() {
        // The backend is stopped before the core starts. A new card provider replaces the one
        // built in start. If the config or its eidFeatureInfo is missing, the !! operators throw
        // NullPointerException. If the factory returned null, the elvis throws
        // IllegalArgumentException.
        logger.info("Will now start eIDCore")
        backendCommunicator.stop()
        createEidCore()
        eidCoreCommunicator.startPinAuthenticate(
            sessionStore.sessionConfiguration!!
                .eidFeatureInfo!!
                .bribeTecUrl,
            eidSession ?: throw IllegalArgumentException("Required value was null."),
            callbackDispatcher,
        )
    }

    /**
     * This runs after a successful card read. The backend is refreshed at refreshAddress.
     * additionalDataFlags may be null and is used only if the refresh ends in onRejected.
     */
    override fun onSuccess(
        refreshAddress: RefreshAddress,
        additionalDataFlags: Int?,
    ) {
        backendCommunicator.refresh(
            refreshAddress,
            object : BackendSession.DocumentCallback {
                override fun onRetry() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.EID_AUTHENTICATE_ERROR)
                }

                override fun onConnectionError() {
                    callbackHolder.authenticationCallback?.let {
                        it.execute()
                    }
                }

                // This is the path that continues the session. For example, with
                // uploadDefectFieldsFeatureEnabled set to DISABLED and documentFeatureInfo
                // present, the flags are ignored and checkIdentPhotoDocument runs. With the
                // feature on and determineStatus returning anything but NONE, requestField is
                // called, state becomes ADDITIONAL_DATA_REQUIRED, and the ident-photo and backend
                // steps are skipped.
                override fun onRejected(eidResultType: String) {
                    // saving the result type
                    sessionStore.eidResultType = eidResultType

                    // Only an explicit DISABLED skips this check; a null defectFields or missing
                    // eidFeatureInfo counts as enabled.
                    if (sessionStore.sessionConfiguration?.eidFeatureInfo?.uploadDefectFieldsFeatureEnabled != EntryMode.DISABLED) {
                        // The status is stored even when it is NONE. It is left untouched when the
                        // feature is DISABLED.
                        sessionStore.additionalDataStatus = ProcessStatusHelper.determineStatus(additionalDataFlags, eidResultType)
                        if (sessionStore.additionalDataStatus != ProcessStatusHelper.Companion.AdditionalDataStatus.NONE) {
                            state = SessionState.AUTHENTICATION_INCOMPLETE_ADDITIONAL_DATA_REQUIRED
                            callbackHolder.authenticationCallback?.requestField(
                                ProcessStatusHelper.requiredFields(sessionStore.additionalDataStatus),
                            )
                            return
                        }
                    }
                    if (isIdentPhotoEnabled()) {
                        checkIdentPhotoDocument()
                    } else {
                        // without ident photo the authentication is finished at the backend right away
                        setUpAuthCallbacks()
                    }
                }

                override fun onSkipped() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.EID_INVALID)
                }

                override fun onSucceeded() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.GENERAL_HTTP_ERROR)
                }
                override fun onFailed() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.GENERAL_HTTP_ERROR)
                }
                override fun onInvalidState() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.CERTIFICATE_PINNING_FAILED)
                }
                override fun onAccepted() {
                    callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.EID_SESSION_EXPIRED)
                }
            },
        )
    }

    override fun onElNotSupported() {
        callbackHolder.authenticationCallback?.onAuthenticationTerminated(AuthTerminationReason.EXTENDED_LENGTH_UNSUPPORTED)
    }

    /**
     * start and resetSession replace the holder, so a caller that keeps the returned object can
     * end up with an outdated one.
     */
    fun getCallbackHolder(): CallbackHolder = callbackHolder

    /**
     * checkIdentPhotoDocument uses this getter, while createEidParams reads sessionStore directly.
     */
    protected open fun getSessionResultType(): String? = sessionStore.eidResultType

    protected open fun startMobileSession(
        mobileTokenString: String,
        startOnlyBackendCallback: ApiListener,
        analyticsCallback: AnalyticsCallback?,
    ) {
        // wrapping the callbacks so they are delivered through the dispatcher
        val backendCallback =
            CallbackWrappers.createStartOnlyBackendCallback(
                callbackDispatcher,
                startOnlyBackendCallback,
            )
        // Without an analytics callback the field is not assigned here, so the module registration
        // and ProcessKeeper receive whatever sessionSettings already holds.
        if (analyticsCallback != null) {
            sessionSettings = CallbackWrappers.createAnalyticsCallback(callbackDispatcher, analyticsCallback)
        }

        kodeinSetup.register(analyticsModule(sessionSettings))

        sessionKeeper = ProcessKeeper(sessionSettings)
        backendCommunicator.start(
            mobileTokenString,
            object : BackendSession.EmrtdCallback {
                override fun onConnectionError() {
                    backendCallback.execute()
                }

                override fun onConfigured(sessionConfiguration: BackendSession.BackendSessionConfig) {
                    // The config must be stored before validation, because isIdentPhotoEnabled and
                    // validateIdentPhotoSession read it from sessionStore. backendData is null
                    // when the config has no transactionInfo.
                    sessionStore.sessionConfiguration = sessionConfiguration
                    val backendData = sessionConfiguration.transactionInfo?.let { toBackendData(it) }
                    logger.info("Successfully started new mobile session with backend. bribeTecUrl: ${sessionConfiguration.eidFeatureInfo?.bribeTecUrl?.toExternalForm()}")
                    logger.info("defect fields feature on? ${sessionConfiguration.eidFeatureInfo?.uploadDefectFieldsFeatureEnabled}")
                    logger.info("document feature restrictions: ${sessionConfiguration.documentFeatureInfo}")
                    // If validation fails, onServiceError has already been sent, so
                    // onAuthorization is skipped and the eID core never starts.
                    if (validateIdentPhotoSession(backendCallback)) {
                        backendCallback.onAuthorization(backendData)
                    }
                }

                // Each of the remaining outcomes ends the start with one ServiceError. The
                // ApiListener passed from start maps that error to a StartTerminationReason.
                override fun onChipRead() {
                    backendCallback.onServiceError(ServiceError.INVALID_PROCESS_REQUIREMENTS)
                }

                override fun onSucceeded() {
                    backendCallback.onServiceError(ServiceError.GENERAL_HTTP_ERROR)
                }

                override fun onFailed() {
                    backendCallback.onServiceError(ServiceError.GENERAL_HTTP_ERROR)
                }

                override fun onChipError() {
                    backendCallback.onServiceError(ServiceError.INVALID_MOBILE_TOKEN)
                }

                override fun onChipSkipped() {
                    backendCallback.onServiceError(ServiceError.INCOMPATIBLE_CLIENT_VERSION)
                }

                override fun onInvalidState() {
                    backendCallback.onServiceError(ServiceError.CERTIFICATE_PINNING_FAILED)
                }

                override fun onChipTimeout() {
                    backendCallback.onServiceError(ServiceError.NEW_MOBILE_TOKEN_NEEDED)
                }
            },
            true,
        )
    }

    /**
     * Without documentFeatureInfo this returns true without any checks. Otherwise it returns false
     * after sending INVALID_PROCESS_REQUIREMENTS in two cases: when the validator rejects the
     * allowed and forbidden lists, or when the validator class cannot be loaded at runtime.
     * Callers must not report authorization after a false result, because the listener has already
     * been notified.
     */
    private fun validateIdentPhotoSession(callback: ApiListener): Boolean {
        if (isIdentPhotoEnabled()) {
            logger.info("Ident Photo feature is turned on in session config")
            // if this session requires photos, the ident photo module has to be on the classpath, otherwise the session is terminated.
            try {
                if (!IdentPhotoConfigValidator.isSessionConfigValid(
                        sessionStore.sessionConfiguration?.documentFeatureInfo?.allowedDocumentIdentifiers ?: emptyList(),
                        sessionStore.sessionConfiguration?.documentFeatureInfo?.forbiddenDocumentIdentifiers ?: emptyList(),
                    )
                ) {
                    logger.warn("Session Configuration for Ident Photo not correct, will terminate with INVALID_PROCESS_REQUIREMENTS")
                    callback.onServiceError(ServiceError.INVALID_PROCESS_REQUIREMENTS)
                    return false
                }
            } catch (noClassDefFoundError: NoClassDefFoundError) {
                logger.warn("Your session configuration requires Images (Ident Photo feature). You need to include the aal-photo package in your build. Refer to the documentation. Session will be terminated with INVALID_PROCESS_REQUIREMENTS as without this module theprocess cannot be completed.")
                callback.onServiceError(ServiceError.INVALID_PROCESS_REQUIREMENTS)
                return false
            }
        }
        // default return if we arent doing ident photo - successful
        return true
    }

    /**
     * This is called from both start and startEidCore, so each eID core start gets a new provider
     * bound to the activity lifecycleCallbacks currently tracks. The lambda reads callbackHolder
     * when the factory invokes it, not when it is created.
     */
    private fun createEidCore() {
        eidSession =
            cardProviderFactory.createPaceHandler(
                lifecycleCallbacks.currentActivity,
                {
                    callbackHolder
                        .startCallback
                        ?.onStartTerminated(StartTerminationReason.NFC_NOT_ACTIVE)
                },
            )
    }

    /**
     * Built from the configured activity. createEidCore reads currentActivity from it, and start
     * and resetSession register it with and unregister it from the application.
     */
    private val lifecycleCallbacks =
        ActivityLifecycleHandler(aalConfig.activity)
}
