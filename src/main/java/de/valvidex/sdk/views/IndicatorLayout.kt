/*
 * Draws a row or column of small indicator views in a LinearLayout and marks one of them as
 * selected. Construction reads two optional background attributes, and then initDefaults derives
 * the pixel size, margin and drawable ids from them. setIndicatorCount adds or removes child views
 * to match a count and repaints each of them. selectPosition repaints only the old and new
 * selected child, and both methods share mLastPosition.
 */
package de.valvidex.sdk.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import de.valvidex.sdk.DrawableResources
import de.valvidex.sdk.StyleableAttributes

abstract class IndicatorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * These hold the raw ids from the layout attributes, with -1 when an attribute is absent;
     * initDefaults turns them into the mIndicator…ResId values that are actually drawn.
     */
    protected var background = -1
    protected var mIndicatorBackgroundResId = 0
    protected var unselectedBackground = -1
    protected var mIndicatorUnselectedBackgroundResId = 0
    /**
     * When a tint list is null the background resource is set untinted; otherwise a tinted
     * drawable is built for each view.
     */
    protected var mIndicatorTintColor: ColorStateList? = null
    protected var mIndicatorTintUnselectedColor: ColorStateList? = null
    protected var mIndicatorMargin = -1
    protected var mIndicatorWidth = -1
    protected var mIndicatorHeight = -1

    /**
     * This is the index last painted as selected, and it is -1 before any selection, so
     * selectPosition knows which single child to switch back.
     */
    protected var mLastPosition = -1

    init {
        readAttributes(context, attrs)
    }

    private fun applyIndicatorBackground(indicatorView: View, backgroundResId: Int, tintColor: ColorStateList?) {
        if (tintColor != null) {
            val drawable = ContextCompat.getDrawable(context, backgroundResId)
            if (drawable != null) {
                // mutate() gives this view its own drawable state, so the tint does not also reach
                // other views using the same resource; if no drawable loads, the background stays
                // as it was.
                val wrappedDrawable = DrawableCompat.wrap(drawable.mutate())
                DrawableCompat.setTintList(wrappedDrawable, tintColor)
                ViewCompat.setBackground(indicatorView, wrappedDrawable)
            }
        } else {
            indicatorView.setBackgroundResource(backgroundResId)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableAttributes.indicatorLayout)
            // -1 marks a missing attribute so that the default drawable is used
            background = array.getResourceId(StyleableAttributes.indicatorLayoutBackground, -1)
            unselectedBackground = array.getResourceId(StyleableAttributes.indicatorLayoutUnselectedBackground, -1)
            array.recycle()
        }

        if (isInEditMode) {
            setIndicatorCount(3, 1)
        }
        initDefaults()
    }

    /**
     * Size and margin are copied when the view is created, so later changes to those fields leave
     * existing indicators alone. Orientation 0 is horizontal, and with a 5 dp margin, neighbours
     * sit 10 dp apart.
     */
    protected fun addIndicatorView(orientation: Int) {
        val childView = View(context)
        val layoutParams = generateDefaultLayoutParams()

        val indicatorWidth = mIndicatorWidth
        val indicatorHeight = mIndicatorHeight

        layoutParams.width = indicatorWidth
        layoutParams.height = indicatorHeight

        if (orientation == 0) {
            layoutParams.leftMargin = mIndicatorMargin
            layoutParams.rightMargin = mIndicatorMargin
        } else {
            layoutParams.topMargin = mIndicatorMargin
            layoutParams.bottomMargin = mIndicatorMargin
        }

        addView(childView, layoutParams)
    }

    /**
     * Select indicator on position.
     *
     * @param position of indicator to be selected.
     */
    fun selectPosition(position: Int) {
        // With mLastPosition 2, selectPosition(0) makes child 2 unselected and child 0 selected.
        // getChildAt gives null outside the child range, so -1 or a too-large index skips that
        // repaint, but mLastPosition still takes the new value.
        if (mLastPosition == position) return

        val lastView = getChildAt(mLastPosition)
        if (mLastPosition >= 0 && lastView != null) {
            applyIndicatorBackground(lastView, mIndicatorUnselectedBackgroundResId, mIndicatorTintUnselectedColor)
        }

        val newView = getChildAt(position)
        if (newView != null) {
            applyIndicatorBackground(newView, mIndicatorBackgroundResId, mIndicatorTintColor)
        }

        mLastPosition = position
    }

    /**
     * Set indicator length and selected another indictor.
     *
     * @param count Number of whole indicators.
     * @param selectedPosition Position of indicator to be selected, starting from 0.
     */
    fun setIndicatorCount(count: Int, selectedPosition: Int) {
        val childCount = childCount

        // With three children, a count of 5 adds two views and a count of 2 removes the view at
        // index 2. All remaining children are then repainted, which also replaces any earlier
        // selection.
        if (count < childCount) {
            removeViews(count, childCount - count)
        } else if (count > childCount) {
            val newViewCount = count - childCount
            val orientation = orientation
            for (i in 0 until newViewCount) {
                addIndicatorView(orientation)
            }
        }

        for (i in 0 until count) {
            val child = getChildAt(i)
            if (selectedPosition == i) {
                applyIndicatorBackground(child, mIndicatorBackgroundResId, mIndicatorTintColor)
            } else {
                applyIndicatorBackground(child, mIndicatorUnselectedBackgroundResId, mIndicatorTintUnselectedColor)
            }
        }
        mLastPosition = selectedPosition
    }

    fun initDefaults() {
        val resources = resources

        // This converts 5 dp to pixels and rounds: at density 2.625 that gives 13.125 + 0.5,
        // truncated to 13 px, which is used as the width, the height and the margin.
        val defaultIndicatorSize = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics) + 0.5f).toInt() // default size of 5 dips

        mIndicatorWidth = defaultIndicatorSize
        mIndicatorHeight = defaultIndicatorSize
        mIndicatorMargin = defaultIndicatorSize

        // Both states fall back to the same default drawable, so without custom backgrounds only
        // the tint lists tell selected from unselected.
        mIndicatorBackgroundResId = if (background == -1) DrawableResources.indicatorDefault else background
        mIndicatorUnselectedBackgroundResId =
            if (unselectedBackground == -1) DrawableResources.indicatorDefault else unselectedBackground
    }

    companion object
}
