package util

import android.content.Context
import android.graphics.Typeface
import de.valvidex.sdk.util.AppLogger

/**
 * Makes a font from the app's assets the default of the whole app.
 */
object FontHelper {

    private val defaultFields = listOf("DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE")

    /**
     * Loads [file] from the assets and puts it in place of the system's default typefaces. A
     * missing asset or a platform that refuses the swap leaves the system fonts.
     */
    @JvmStatic
    fun applyFont(context: Context, file: String) {
        val typeface = try {
            Typeface.createFromAsset(context.assets, file)
        } catch (e: RuntimeException) {
            AppLogger.error("FontHelper", "Font $file not found", e)
            return
        }
        for (name in defaultFields) {
            try {
                val field = Typeface::class.java.getDeclaredField(name)
                field.isAccessible = true
                field.set(null, typeface)
            } catch (e: Exception) {
                AppLogger.error("FontHelper", "Replacing $name failed", e)
            }
        }
    }
}
