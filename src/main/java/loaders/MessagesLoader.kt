package loaders

import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.SdkConfig
import de.valvidex.sdk.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiService
import network.HttpClient
import java.io.IOException
import java.util.Locale

/** The backend's texts (key to text) in the device's language, loaded once and kept. */
internal object MessagesLoader {

    @Volatile
    private var messages: Map<String, String>? = null
    private val observers = mutableListOf<(Map<String, String>) -> Unit>()

    /** Hands the texts to [onLoaded], loading them first if none are kept; a failed load hands nothing. */
    suspend fun fetchMessages(onLoaded: (Map<String, String>) -> Unit) {
        (messages ?: load())?.let(onLoaded)
    }

    /** Hands the texts to [onLoaded] now if they are kept, and after every load; starts a load if none are kept. */
    fun subscribeMessages(onLoaded: (Map<String, String>) -> Unit) {
        synchronized(observers) { observers.add(onLoaded) }
        val kept = messages
        if (kept != null) {
            onLoaded(kept)
        } else {
            CoroutineScope(Dispatchers.IO).launch { load() }
        }
    }

    fun resetMessages() {
        messages = null
    }

    private suspend fun load(): Map<String, String>? {
        val loaded = withContext(Dispatchers.IO) {
            try {
                val response = apiService()
                    .getMessages(IDnowSDK.getCompanyId(), Locale.getDefault().language)
                    .execute()
                if (response.isSuccessful) response.body() else {
                    AppLogger.logError("IDNOW_MessagesLoader", "Loading texts failed: HTTP ${response.code()}")
                    null
                }
            } catch (e: IOException) {
                AppLogger.logError("IDNOW_MessagesLoader", "Loading texts failed", e)
                null
            }
        } ?: return null
        messages = loaded
        synchronized(observers) { observers.toList() }.forEach { it(loaded) }
        return loaded
    }
}

/** The REST client for the current token's backend. */
internal fun apiService(): ApiService = HttpClient.getInstance().createService(
    SdkConfig.server.getApiHost(IDnowSDK.getTransactionToken()),
    IDnowSDK.getInstance().getAppContext(),
)
