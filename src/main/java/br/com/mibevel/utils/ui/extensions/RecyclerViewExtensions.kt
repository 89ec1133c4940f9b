/*
 * Scroll listeners here switch a SwipeRefreshLayout on or off and call a paging callback near the
 * end of the list, and a check on whether every adapter item fits on screen switches a
 * LinearLayoutSwitchScrollManager's scrolling. The listener helpers and isAllItemsOnScreen cast
 * the layout manager to LinearLayoutManager, so they throw ClassCastException for any other
 * manager type.
 */
package br.com.mibevel.utils.ui.extensions

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log

import br.com.mibevel.utils.ui.widget.LinearLayoutSwitchScrollManager

inline fun RecyclerView.manageSwipeRefresh(swipe: SwipeRefreshLayout) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            val firstItem = (layoutManager as LinearLayoutManager)
                    .findFirstCompletelyVisibleItemPosition()
            // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully shown, so
            // pull-to-refresh is allowed at that value and at the top, position 0.
            swipe.isEnabled = firstItem <= 0
        }
    })
}

inline fun RecyclerView.setPagination(
        threshold: Int, crossinline canLoadMore: () -> Boolean, crossinline loadMore: () -> Unit
) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            val visibleItemCount = (layoutManager as LinearLayoutManager)
                    .findLastVisibleItemPosition()

            // Example: threshold 5, last visible position 15 and 20 items gives 15 + 5 >= 20, so
            // loadMore runs. This check repeats on every scroll event, and only canLoadMore stops
            // further calls while the condition holds.
            if (canLoadMore() && visibleItemCount + threshold >= adapter.itemCount) {
                loadMore()
            }
        }
    })
}

inline fun RecyclerView.isAllItemsOnScreen(): Boolean {
    val manager: LinearLayoutManager = (this.layoutManager as LinearLayoutManager)
    // The result is true only when position 0 and the last adapter position are both fully
    // visible. An empty adapter gives -1 for the first position, so the result is false.
    return (
            (manager.findFirstCompletelyVisibleItemPosition() == 0) &&
                    (manager.findLastCompletelyVisibleItemPosition() == (this.adapter.itemCount - 1))
            )
}

inline fun RecyclerView.disableScrollEffectIfAllItemsAreVisible() {
    if (layoutManager !is LinearLayoutSwitchScrollManager) {
        Log.e(this::class.java.simpleName, "Can not disable scroll without LinearLayoutSwitchScrollManager")
        return
    }

    // Both axes are always set together, so a later call after the data changes turns scrolling
    // back on.
    this.isAllItemsOnScreen().let {
        if (it) {
            (layoutManager as LinearLayoutSwitchScrollManager).let {
                it.setScrollHorizontalEnabled(false)
                it.setScrollVerticalEnabled(false)
            }
        } else {
            (layoutManager as LinearLayoutSwitchScrollManager).let {
                it.setScrollHorizontalEnabled(true)
                it.setScrollVerticalEnabled(true)
            }
        }
    }
}
