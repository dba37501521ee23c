package setup

import app.callbacks.AalConfig
import app.core.CommunicatorCallback
import org.kodein.di.DI

/** Builds the dependency container of one eID session and takes modules added later. */
interface KodeinSetup {
    fun createDi(aalConfig: AalConfig, communicatorCallback: CommunicatorCallback): DI
    fun register(module: DI.Module)
}
