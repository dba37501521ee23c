// Kodein's TypeReference is published for its inline functions only; this token subclasses it as they do.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package app.di.modules

import app.auth.EidSessionController
import org.kodein.type.TypeReference

/**
 * Type token for EidSessionController.
 */
class BasicTypeToken : TypeReference<EidSessionController>()
