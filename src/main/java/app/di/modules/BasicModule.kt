/*
 * Builds the base Kodein module: factories for PACE handlers and processes, a main-thread task
 * executor, and a shared coroutine scope.
 */
package app.di.modules

import app.auth.PaceHandlerFactory
import app.pace.DefaultPaceHandlerFactory
import app.process.ProcessFactories.createProcessFactory
import app.process.ProcessFactory
import concurrent.executor.MainThreadExecutor
import concurrent.executor.TaskExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import org.kodein.di.DI
import org.kodein.di.bindProvider
import org.kodein.di.bindSingleton
import java.util.concurrent.Executors

fun basicModule() = DI.Module(name = "basic") {

    bindProvider<PaceHandlerFactory> { DefaultPaceHandlerFactory() }

    bindSingleton<TaskExecutor> { MainThreadExecutor() }

    //TODO open for cancellation
    bindSingleton<CoroutineScope> {
        // Coroutines in this scope share one background thread, so their code runs one at a time.
        CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    }

    // createProcessFactory is called again for every lookup.
    bindProvider<ProcessFactory> {
        createProcessFactory()
    }
}
