package app.di.modules

import org.kodein.di.DI

object DiHolder {
    /**
     * Reassignable; until replaced, only the basic module's bindings resolve.
     */
    var module: DI = DI { import(basicModule()) }

    /** The current container, under the names its users read. */
    val di: DI get() = module
    val instance: DI get() = module
}
