package session

import app.callbacks.Notifier
import java.util.HashMap

/**
 * Outcome of [AuthenticationApi.start]. execute() reports a connection error; onStarted brings the
 * use case, the provider's certificate details and the data the provider will read.
 */
interface StartCallback : Notifier {
    fun onStartTerminated(terminationReason: StartTerminationReason)
    fun onStarted(businessUseCase: String, certificateInfo: HashMap<String, String>, dataToBeRead: Array<String>)
}
