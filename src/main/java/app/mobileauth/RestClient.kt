/*
 * Fetches JSON from one backend over HTTP with Ktor on OkHttp and hands each decoded object or
 * error to a callback. load and loadPath launch executeRequest in the given scope; executeRequest
 * builds the shared client on first use, issues a GET and branches on the status code. A 200 body
 * is decoded into the requested class, a 400 body into a server error object, and any other status
 * or thrown exception becomes an error. Every response also updates trackingId, which shutdown
 * resets to null.
 */
package app.mobileauth

import org.slf4j.LoggerFactory
import app.refresh.UrlLoadingInterface
import app.refresh.UrlLoadingInterface.SuccessCallback
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import de.authada.library.network.model.RestServerResponseError
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CertificatePinner
import okhttp3.logging.HttpLoggingInterceptor
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * certHashes holds pin hashes for the endpoint host; a "*" entry turns pinning off.
 */
class RestClient(
    private val endpoint: URL,
    private val certHashes: List<String>,
    private val userAgentInfo: UserAgentInfo,
    private var coroutineScope: CoroutineScope
): UrlLoadingInterface {

    private val logger = LoggerFactory.getLogger(RestClient::class.java)
    /**
     * Written by the OkHttp interceptor after every response and exposed read-only through
     * trackingId.
     */
    private val mutableTrackingId = MutableStateFlow<String?>(null)
    val trackingId: StateFlow<String?> = mutableTrackingId.asStateFlow()

    companion object {
        // Read only when the client is built, so a later change does not affect an existing
        // client.
        var timeoutSeconds: Long = 60
            private set
    }

    /**
     * Assigned by initClient on the first executeRequest; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: HttpClient

    private fun initClient() {
        // Later calls reuse this client, so pins, timeouts and interceptors stay fixed from the
        // first request.
        if (!this::client.isInitialized) {
            client = HttpClient(OkHttp) {
                // Non-2xx statuses come back as ordinary responses instead of exceptions, so
                // executeRequest's when can branch on them.
                expectSuccess = false
                engine {
                    config {
                        // A single "*" anywhere disables pinning: listOf(hashA, "*") pins nothing.
                        if (!certHashes.contains("*")) {
                            val certificatePinner = CertificatePinner.Builder().let { cbuilder ->
                                certHashes.forEach { h -> cbuilder.add(endpoint.host, h) }; cbuilder.build()
                            }
                            certificatePinner(certificatePinner)
                        }
                        val logging = HttpLoggingInterceptor { logger.info(it) }
                        // BASIC logs only request and response lines through logger.info.
                        logging.level = HttpLoggingInterceptor.Level.BASIC
                        connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        retryOnConnectionFailure(true)
                        addInterceptor(logging)
                        // As an application interceptor it sees only the final response of a call;
                        // a missing header sets the value to null.
                        addInterceptor { chain ->
                            val response = chain.proceed(chain.request())
                            // publish the tracking id the backend sent with the latest response
                            mutableTrackingId.value = response.header("x-authada-tracking-id")
                            response
                        }
                        // As a network interceptor it sets the header on every request actually
                        // sent, including redirects and retries.
                        addNetworkInterceptor {
                            val userAgent = userAgentInfo.toString()
                            val request = it.request().newBuilder().header(
                                "User-Agent", stripNonAscii(userAgent)
                            ).build()
                            it.proceed(request)
                        }
                    }
                }
            }
        }
    }

    /**
     * OkHttp rejects header values outside printable ASCII, so "Café/1.0" is sent as "Caf/1.0".
     */
    private fun stripNonAscii(s: String): String {
        // remove all non-ascii characters from userAgent string
        val regexNonAscii = Regex("[^\\p{ASCII}]")
        return regexNonAscii.replace(s, "")
    }

    /**
     * Returns at once; the callback is invoked later from the launched coroutine.
     */
    override fun <T> load(clazz: Class<T>, url: URL, answerCallback: SuccessCallback<T>) {
        coroutineScope.launch {
            executeRequest(clazz, url, answerCallback)
        }
    }

    override fun <T> loadPath(clazz: Class<T>, path: String, answerCallback: SuccessCallback<T>) {
        load(clazz, buildUrl(path), answerCallback)
    }

    fun buildUrl(path: String): URL {
        return URL(endpoint.toExternalForm() + path)
    }

    /**
     * Only clears trackingId; the client stays open and is reused by later requests.
     */
    fun shutdown() {
        coroutineScope.launch {
            // reset the tracking id
            mutableTrackingId.emit(null)
        }
    }

    suspend fun <T> executeRequest(clazz: Class<T>, url: URL, answerCallback: SuccessCallback<T>) {
        try {
            initClient()
            val response: HttpResponse = client.get(url)

            when (response.status) {
                HttpStatusCode.OK -> {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    // nonNull makes a JSON null body throw JsonDataException, which the catch maps
                    // to RetryableException.
                    val adapter = moshi.adapter(clazz).nonNull()
                    val result = withContext(this.coroutineScope.coroutineContext) {
                        adapter.fromJson(response.bodyAsText())!!
                    }
                    answerCallback.onSuccess(result)
                }
                HttpStatusCode.BadRequest -> {
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    val adapter = moshi.adapter(RestServerResponseError::class.java).nonNull()
                    val error = withContext(this.coroutineScope.coroutineContext) {
                        adapter.fromJson(response.bodyAsText())!!
                    }

                    logger.error("Backend returned error: $error")
                    answerCallback.onError(error)
                }
                else -> {
                    // Any status other than 200 and 400, including other 2xx codes, is reported as
                    // retryable.
                    answerCallback.onError(RetryableException("Unexpected HTTP Status Code received: ${response.status}"))
                }
            }
        } catch (ex: Exception) {

            // Checks run in order, so an exception matched by isGenericError becomes
            // ConnectionException before the type checks; SSLPeerUnverifiedException is what
            // OkHttp throws when pinning fails.
            var cause = ex
            if (ConnectionException.isGenericError(ex)) {
                cause = ConnectionException()
            } else if (ex is JsonDataException) {
                cause = RetryableException(ex.message)
            } else if (ex is IllegalArgumentException || ex is SSLPeerUnverifiedException) {
                cause = InvalidStateException(ex.message)
            }
            // all other exceptions are passed on unchanged
            answerCallback.onError(cause)
        }
    }
}
