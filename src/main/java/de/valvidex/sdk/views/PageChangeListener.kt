package de.valvidex.sdk.views

import androidx.viewpager.widget.ViewPager

/** Moves the indicator's selected dot along with the pager's page. */
class PageChangeListener(private val indicator: CircleIndicator) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageSelected(position: Int) {
        // The indicator holds one dot per page.
        if (indicator.childCount > 0) {
            indicator.selectPosition(position)
        }
    }

    override fun onPageScrollStateChanged(state: Int) = Unit
}
