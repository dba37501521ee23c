package app.insets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import de.valvidex.sdk.util.AppLogger

/**
 * Helper class to handle system insets of a view and apply padding/margin accordingly
 */
object InsetsHelper {

    /**
     * Apply insets padding to the given view. The given view keeps its own padding and
     * receives the insets on top of it.
     */
    fun applySystemBarsPadding(view: View) {
        applyInsets(view = view, insetTypes = WindowInsetsCompat.Type.systemBars(), isMargin = false)
    }

    /**
     * Apply insets padding to the given view. The given view keeps its own padding and
     * receives the insets on top of it.
     */
    fun applyBarsAndCutoutPadding(view: View) {
        applyInsets(
            view = view,
            insetTypes = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
            isMargin = false
        )
    }

    /**
     * Apply insets margin to the given view. The given view keeps its own margin and
     * receives the insets on top of it.
     */
    fun applyBarsAndCutoutMargin(view: View) {
        applyInsets(
            view = view,
            insetTypes = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
            isMargin = true
        )
    }

    /**
     * Apply insets padding to the given view.
     */
    fun applyCutoutPadding(view: View) {
        applyInsets(view = view, insetTypes = WindowInsetsCompat.Type.displayCutout(), isMargin = false)
    }

    /**
     * Initial values are read once, outside the listener, so each inset dispatch adds to the
     * view's own spacing rather than to the last result. With paddingTop 16 and a top inset 24,
     * top stays 40 on every pass instead of growing to 64.
     */
    private fun applyInsets(view: View, insetTypes: Int, isMargin: Boolean) {
        // Initial padding or margin.
        val initialLeft = if (isMargin) (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0 else view.paddingLeft
        val initialRight = if (isMargin) (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0 else view.paddingRight
        val initialTop = if (isMargin) (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0 else view.paddingTop
        val initialBottom = if (isMargin) (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0 else view.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->

            val insetsValues = insets.getInsets(insetTypes)
            val left = initialLeft + insetsValues.left
            val right = initialRight + insetsValues.right
            val top = initialTop + insetsValues.top
            // A zero bottom inset adds nothing at the bottom.
            val bottomInset = insetsValues.bottom
            // With initialBottom 8 and a bottom inset of 0, bottom stays 8.
            val bottom = initialBottom + bottomInset

            AppLogger.log("ACME_ViewHelper","Insets: top=${insetsValues.top} bottom=$bottomInset left=${insetsValues.left} right=${insetsValues.right}")

            if (isMargin) {
                (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = left
                    topMargin = top
                    rightMargin = right
                    bottomMargin = bottom
                }.also { v.layoutParams = it }
            } else {
                v.setPadding(left, top, right, bottom)
            }

            // Insets are returned unchanged, so they are not consumed here.
            insets
        }
    }

    private fun getNavigationBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")

        // getIdentifier returns 0 when the name is not found, which adds nothing to the bottom.
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
}
