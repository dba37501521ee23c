/*
 * Builds a Kodein module that exposes BackendSession as a MobileAuthenticator set up from
 * AalConfig and the eID access type.
 */
package app.di.modules

import app.callbacks.AalConfig
import app.mobileauth.MobileAuthenticator
import app.mobileauth.UserAgentInfo
import app.refresh.BackendSession
import org.kodein.di.DI
import org.kodein.di.bindSingleton

fun backendCommunicatorModule(
        aalConfig: AalConfig,
        eidAccessType: MobileAuthenticator.Companion.EidAccessType
): DI.Module {

    return DI.Module(name = "backendCommunicator") {
        // Runs when the module is imported into a container, not at each lookup.
        val userAgentInfo = UserAgentInfo.create(aalConfig.activity)
        // Singleton, so every BackendSession lookup shares one authenticator.
        bindSingleton<BackendSession> {
            MobileAuthenticator(
                    endpoint = aalConfig.endpoint,
                    certHashes = aalConfig.certHashes,
                    eidAccessType = eidAccessType,
                    userAgentInfo = userAgentInfo
            )
        }

    }

}
