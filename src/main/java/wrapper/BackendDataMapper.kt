/*
 * Maps a transaction-info feature context to BackendData holding only its business use case.
 */
package wrapper

import app.callbacks.BackendData
import de.authada.library.network.model.features.RestTransactionInfoFeatureContext

fun toBackendData(transactionInfo: RestTransactionInfoFeatureContext): BackendData =
    BackendData(transactionInfo.businessUseCase)
