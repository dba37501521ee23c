/*
 * Keeps views clear of system bars and display cutouts by setting a window-insets listener that
 * adds the current insets to the view's margins or padding. Each public method reads the view's
 * starting offsets once, at call time. On every dispatch, the listener adds the new insets to
 * those stored values, so repeated dispatches replace earlier insets instead of adding to them.
 * The listeners return the insets unchanged rather than consuming them.
 */
package app.ui.insets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object WindowInsetsHelper {

    private fun marginParams(view: View) : ViewGroup.MarginLayoutParams? {
        return view.layoutParams as? ViewGroup.MarginLayoutParams
    }

    private fun applyInsets(view: View, type: Int, isMargin: Boolean) {
        // A view whose layout params lack margins counts as having margin 0.
        val left = if (isMargin) marginParams(view)?.leftMargin ?: 0 else view.paddingLeft
        val right = if (isMargin) marginParams(view)?.rightMargin ?: 0 else view.paddingRight
        val top = if (isMargin) marginParams(view)?.topMargin ?: 0 else view.paddingTop
        val bottom = if (isMargin) marginParams(view)?.bottomMargin ?: 0 else view.paddingBottom

        // A view holds one such listener, so this replaces any listener set earlier.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            updateInsets(type, view, left, right, top, bottom, isMargin, v, insets)
        }
    }

    private fun updateInsets(
        type: Int,
        view: View,
        left: Int,
        right: Int,
        top: Int,
        bottom: Int,
        isMargin: Boolean,
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemInsets = insets.getInsets(type)
        // No bottom inset reported: nothing is added at the bottom
        val systemBottom = systemInsets.bottom
        // Example: a base top margin of 16 with a top inset of 63 gives 79, and a later dispatch
        // with top inset 0 restores 16.
        val newLeft = left + systemInsets.left
        val newTop = top + systemInsets.top
        val newRight = right + systemInsets.right
        val newBottom = bottom + systemBottom
        LogHelper.debug("SDK_ViewHelper", "Insets: top=${systemInsets.top} bottom=$systemBottom left=${systemInsets.left} right=${systemInsets.right}")
        if(isMargin) {
            // Assigning layoutParams again requests a new layout, which applies the margins.
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = newLeft
            params.topMargin = newTop
            params.rightMargin = newRight
            params.bottomMargin = newBottom
            v.layoutParams = params
        } else {
            v.setPadding(newLeft, newTop, newRight, newBottom)
        }
        return insets
    }

    /**
     * Unlike updateInsets, this always uses system bars plus cutout, sets only padding, and can
     * widen the left and right sides.
     */
    private fun applyInsetsPadding(
        addSidePadding: Boolean,
        paddingLeft: Int,
        paddingRight: Int,
        paddingTop: Int,
        paddingBottom: Int,
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.displayCutout()
        )

        // Optional extra side padding of 5% of the view's width
        val sidePadding = (v.measuredWidth * (if (addSidePadding) 0.05f else 0.0f)).toInt()
        // Example: with a measured width of 400, each side gains 20. Before the first measure,
        // measuredWidth is 0, so no side padding is added.
        val left = systemInsets.left
        val right = systemInsets.right
        val top = systemInsets.top
        val bottom = systemInsets.bottom
        LogHelper.debug("SDK_ViewHelper","Insets: top=$top bottom=$bottom left=$left right=$right")
        v.setPadding(paddingLeft + left + sidePadding, paddingTop + top, paddingRight + right + sidePadding, paddingBottom + bottom)
        return insets
    }

    private fun getNavigationBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    fun applyStatusBarMargins(view: View) {
        applyInsets(view, WindowInsetsCompat.Type.statusBars(), true)
    }

    /**
     * Status bars are excluded. Calling this method and applyStatusBarMargins on the same view
     * keeps only the later listener.
     */
    fun applySystemBarMargins(view: View) {
        applyInsets(view, WindowInsetsCompat.Type.navigationBars()
                or WindowInsetsCompat.Type.displayCutout(), true)
    }

    fun applySystemPadding(view: View, addSidePadding: Boolean) {
        if (view is ViewGroup) {
            // Lets content draw inside the added padding instead of being clipped at it.
            view.clipToPadding = false
            view.clipChildren = false
        }

        // If this method is called again after insets were applied, these reads take the padded
        // values as the new base.
        val paddingLeft = view.paddingLeft
        val paddingRight = view.paddingRight
        val paddingTop = view.paddingTop
        val paddingBottom = view.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyInsetsPadding(
                addSidePadding,
                paddingLeft,
                paddingRight,
                paddingTop,
                paddingBottom,
                v,
                insets
            )
        }
    }
}
