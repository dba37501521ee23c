/*
 * Keeps an IndicatorLayout in step with a ViewPager. setViewPager stores the pager, sizes the
 * indicator from the adapter's count and the current item, and attaches an internal page listener.
 * setOnPageChangeListener needs that pager to be set first.
 */
package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class CircleIndicator(context: Context, attrs: AttributeSet?) : IndicatorLayout(context, attrs) {
    private var viewPager: ViewPager? = null
    private val pageChangeListener: ViewPager.OnPageChangeListener = PageChangeListener(this)

    private fun refreshIndicator() {
        // A missing pager or adapter gives a count and a position of 0.
        val count = viewPager?.adapter?.count ?: 0
        val current = viewPager?.currentItem ?: 0
        setIndicatorCount(count, current)
    }

    fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener?) {
        viewPager?.let { viewPager ->
            if (onPageChangeListener != null) {
                viewPager.removeOnPageChangeListener(onPageChangeListener)
                viewPager.addOnPageChangeListener(onPageChangeListener)
            }
        } ?: throw NullPointerException("can not find Viewpager , setViewPager first")
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
        if (viewPager?.adapter != null) {
            mLastPosition = -1
            refreshIndicator()
            // Removing before adding keeps a repeated setViewPager from registering the listener
            // twice, and onPageSelected then syncs the indicator with the current page.
            this.viewPager?.removeOnPageChangeListener(pageChangeListener)
            this.viewPager?.addOnPageChangeListener(pageChangeListener)
            pageChangeListener.onPageSelected(this.viewPager?.currentItem ?: 0)
        }
    }
}
