package app.core

import app.process.ProcessFactory
import sdk.SdkRegistry

/** Access to the eID core's process factory, as the registry holds it. */
object SessionBuilder {
    @JvmStatic
    fun getInstance(): ProcessFactory = SdkRegistry.getInstance().sessionFactory
}
