/*
 * Builds a Kodein module binding Context to the given context's application context.
 */
package app.di.modules

import android.content.Context
import org.kodein.di.DI
import org.kodein.di.bindSingleton

fun contextModule(context: Context) = DI.Module(name = "applicationContext") {
    bindSingleton<Context> {
        context.applicationContext
    }
}
