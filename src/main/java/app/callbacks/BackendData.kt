package app.callbacks

/** What the backend says about the transaction: its business use case, if it sent one. */
class BackendData(val businessUseCase: String?)
