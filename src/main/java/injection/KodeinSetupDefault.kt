package injection

import app.auth.EidSessionController
import app.callbacks.AalConfig
import app.core.CommunicatorCallback
import app.core.ProgressCalculator
import app.di.modules.DiHolder
import app.di.modules.backendCommunicatorModule
import app.di.modules.basicModule
import app.di.modules.contextModule
import app.mobileauth.MobileAuthenticator
import app.refresh.BackendSession
import app.refresh.RefreshListener
import org.kodein.di.DI
import org.kodein.di.bindProvider
import org.kodein.di.bindSingleton
import org.kodein.di.instance
import setup.KodeinSetup

/**
 * The session's container: the basic bindings, the application context, the backend session
 * (PIN access) and the core controller that reports to the session. It is also the one the core
 * classes read through DiHolder; a registered module is added to it.
 */
class KodeinSetupDefault : KodeinSetup {
    override fun createDi(aalConfig: AalConfig, communicatorCallback: CommunicatorCallback): DI {
        val di = DI {
            import(basicModule())
            import(contextModule(aalConfig.activity))
            import(backendCommunicatorModule(aalConfig, MobileAuthenticator.Companion.EidAccessType.PIN))
            bindSingleton { ProgressCalculator() }
            bindProvider<RefreshListener> { instance<BackendSession>() }
            bindSingleton { EidSessionController(communicatorCallback) }
        }
        DiHolder.module = di
        return di
    }

    override fun register(module: DI.Module) {
        val current = DiHolder.module
        DiHolder.module = DI {
            extend(current, allowOverride = true)
            import(module, allowOverride = true)
        }
    }
}
