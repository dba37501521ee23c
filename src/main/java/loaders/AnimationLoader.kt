/*
 * Fetches the animation collection from the backend on the IO dispatcher and, on success, wraps
 * the body in a RemoteAnimationsCollection for the callback. onLoaded runs after withContext
 * returns, back on the caller's context, and it is skipped after an HTTP error or an IOException.
 */
package loaders

import de.valvidex.sdk.IDnowSDK
import de.valvidex.sdk.util.AppLogger
import de.valvidex.sdk.util.RemoteAnimationsCollection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** The backend's Lottie animations (name to JSON). */
internal object AnimationLoader {

    /** Loads the animations and hands them to [onLoaded]; a failed load hands nothing. */
    suspend fun load(onLoaded: (RemoteAnimationsCollection) -> Unit) {
        val animations = withContext(Dispatchers.IO) {
            try {
                // execute() blocks, which is why the request runs inside
                // withContext(Dispatchers.IO).
                val response = apiService().getAnimations(IDnowSDK.getCompanyId()).execute()
                if (response.isSuccessful) response.body() else {
                    AppLogger.logError("IDNOW_AnimationLoader", "Loading animations failed: HTTP ${response.code()}")
                    null
                }
            } catch (e: IOException) {
                AppLogger.logError("IDNOW_AnimationLoader", "Loading animations failed", e)
                null
            }
        } ?: return
        // This line is reached only with a non-null body, because a successful response whose body
        // is null also returns early above.
        onLoaded(RemoteAnimationsCollection(animations))
    }
}
