package util

import android.content.res.Resources
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/**
 * Loads the app's Lottie animations from the assets and colours their layers.
 */
object LottieUtils {

    /** Plays [asset] from the assets folder in a loop. */
    @JvmStatic
    fun loadAnimation(view: LottieAnimationView, asset: String) {
        view.setAnimation(asset)
        view.repeatCount = LottieDrawable.INFINITE
        view.playAnimation()
    }

    /**
     * Fills every shape of [layer] with [color], which is either a colour resource id of the app
     * or an ARGB value. A later call for the same layer replaces the colour of an earlier one.
     */
    @JvmStatic
    fun setColor(view: LottieAnimationView, color: Int, layer: String) {
        val argb = resolveColor(view, color)
        view.addValueCallback(
            KeyPath(layer, "**"),
            LottieProperty.COLOR_FILTER,
            LottieValueCallback(SimpleColorFilter(argb))
        )
    }

    private fun resolveColor(view: LottieAnimationView, color: Int): Int {
        if (color ushr 24 != 0x7F) return color
        return try {
            ContextCompat.getColor(view.context, color)
        } catch (e: Resources.NotFoundException) {
            color
        }
    }
}
