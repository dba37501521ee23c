package app.refresh

import java.net.URL

/**
 * Loads JSON from the backend and parses it into the given class; the result or the failure
 * arrives through the callback.
 */
interface UrlLoadingInterface {

    interface SuccessCallback<T> {
        fun onSuccess(answer: T)
        fun onError(e: Exception)
    }

    fun <T> load(clazz: Class<T>, url: URL, answerCallback: SuccessCallback<T>)

    /** [path] is appended to the backend's base URL. */
    fun <T> loadPath(clazz: Class<T>, path: String, answerCallback: SuccessCallback<T>)
}
