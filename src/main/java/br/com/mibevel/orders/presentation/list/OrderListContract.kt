/*
 * Splits an order list screen into two parts. The presenter loads and pages orders per tab. The
 * view keeps one list per tab and shows orders, an empty state, or a login or document requirement
 * for it. loadMore, reload and onTabSelected use the same tab index.
 */
package br.com.mibevel.orders.presentation.list

import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface OrderListContract {

    /**
     * Every tab is addressed by its index in the list given to setTabs.
     */
    interface View : ErrorHandlerInterface, LoadingDialogInterface {

        fun setTabs(tabs: List<String>)

        fun showEmptyList(tab: Int)

        fun showRequireLogin(tab: Int)

        fun showRequireDocument(tab: Int)

        fun addOrderItems(tab: Int, orders: List<Order>)

        fun setCanLoadMore(tab: Int, enabled: Boolean)

        fun dismissLoadingMore(tab: Int)

        fun clearOrderList(tab: Int)

    }

    interface Presenter {

        fun init()

        fun loadMore(tab: Int)

        fun onTabSelected(tab: Int)

        fun reload(tab: Int)

    }
}
