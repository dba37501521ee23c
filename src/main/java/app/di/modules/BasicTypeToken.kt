package app.di.modules

import app.auth.EidSessionController
import org.kodein.type.TypeReference

/**
 * Type token for EidSessionController.
 */
class BasicTypeToken : TypeReference<EidSessionController>()
