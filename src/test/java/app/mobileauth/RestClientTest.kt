/*
 * Runs RestClient against an EidBackendStandIn. A registered mobile token must yield a parsed
 * RestMobileContext and a tracking id, while an unknown token must come back through onError as a
 * RestServerResponseError with its code.
 */
package app.mobileauth

import app.refresh.UrlLoadingInterface
import de.authada.library.network.model.RestMobileContext
import de.authada.library.network.model.RestServerResponseError
import eidbackend.EidBackendStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RestClientTest {
    private lateinit var backend: EidBackendStandIn
    private lateinit var client: RestClient

    /**
     * A fresh backend and client for every test; the client works on the IO dispatcher, so start
     * has to wait for results.
     */
    @Before
    fun setUp() {
        backend = EidBackendStandIn.start("https://127.0.0.1:1/")
        client = RestClient(
            URL(backend.baseUrl()), listOf("*"),
            UserAgentInfo.create(RuntimeEnvironment.getApplication()), CoroutineScope(Dispatchers.IO)
        )
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Calls the asynchronous loadPath and blocks for its outcome, which is either the parsed
     * answer or the exception from onError, whichever callback fires. After 20 seconds without
     * either, get throws TimeoutException and the test fails.
     */
    private fun start(token: String): Any {
        val outcome = CompletableFuture<Any>()
        client.loadPath(RestMobileContext::class.java, "mobile/start/$token",
            object : UrlLoadingInterface.SuccessCallback<RestMobileContext> {
                override fun onSuccess(answer: RestMobileContext) {
                    outcome.complete(answer)
                }

                override fun onError(e: Exception) {
                    outcome.complete(e)
                }
            })
        return outcome.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun mobileContextIsParsedAndErrorCodesArriveAsServerErrors() {
        // Only registered tokens are known to the backend, which builds the business use case from
        // the token.
        backend.addMobileToken("TOKEN-1")
        val context = start("TOKEN-1") as RestMobileContext
        assertTrue(context.mobileSessionToken.startsWith("mst-"))
        assertEquals("PIN", context.featureContexts?.eid?.accessType)
        assertEquals(listOf(listOf("EID")), context.completionConditions)
        assertEquals("IDENTIFICATION TOKEN-1", context.featureContexts?.transactionInfo?.businessUseCase)
        // The tracking id is read after the call and must start with trk-.
        assertEquals("trk-", client.trackingId.value?.take(4))

        val unknown = start("NO-SUCH-TOKEN")
        // If a success came back instead of the error, the cast throws ClassCastException and the
        // test fails.
        assertEquals(20002, (unknown as RestServerResponseError).code)
    }
}
