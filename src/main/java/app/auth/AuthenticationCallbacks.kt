package app.auth

import app.rights.RightsPair
import de.authada.library.network.model.RefreshAddress
import eid.client2.CardInfo
import eid.client2.WorkflowListener

/** The steps of the core's authentication flow that AuthenticationCallbackHandler hands on. */
typealias ProgressCallback = (WorkflowListener.Progress) -> Unit
typealias AccessRightsCallback = (CardInfo, RightsPair) -> Unit
typealias RefreshAddressCallback = (RefreshAddress) -> Unit
typealias SerialNumberCallback = (Int?) -> Unit
