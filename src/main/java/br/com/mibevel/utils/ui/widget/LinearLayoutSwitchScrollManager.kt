/*
 * Wraps LinearLayoutManager with two flags that can switch off vertical or horizontal scrolling on
 * their own. Each flag is combined with the parent's answer, so turning one on never enables an
 * axis the orientation does not support.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A layout manager that is able to rule if a scroll will happen or not on RecyclerView
 */
class LinearLayoutSwitchScrollManager @JvmOverloads constructor(context: Context,
                                      orientation: Int = LinearLayoutManager.VERTICAL,
                                      reverseLayout: Boolean = false) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Both axes start enabled, so the manager behaves like a plain LinearLayoutManager until a
     * setter is called.
     */
    private var isScrollVerticalEnabled: Boolean = true
    private var isScrollHorizontalEnabled: Boolean = true

    fun isScrollVerticalEnabled(): Boolean = this.isScrollVerticalEnabled

    fun setScrollVerticalEnabled(scrollVerticalEnabled: Boolean) {
        isScrollVerticalEnabled = scrollVerticalEnabled
    }

    fun isScrollHorizontalEnabled(): Boolean = this.isScrollHorizontalEnabled

    fun setScrollHorizontalEnabled(scrollHorizontalEnabled: Boolean) {
        isScrollHorizontalEnabled = scrollHorizontalEnabled
    }

    /**
     * RecyclerView asks this before handling drags and flings, so a false flag stops user
     * scrolling along that axis.
     */
    override fun canScrollVertically(): Boolean = super.canScrollVertically() && isScrollVerticalEnabled

    override fun canScrollHorizontally(): Boolean = super.canScrollHorizontally() && isScrollHorizontalEnabled

}
