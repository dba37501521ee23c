package sdk

import app.process.ProcessFactories
import app.process.ProcessFactory

/** The one registry of the eID core, holding the factory of its processes. */
class SdkRegistry private constructor() {
    val sessionFactory: ProcessFactory = ProcessFactories.createProcessFactory()

    companion object {
        private val instance = SdkRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}
