/*
 * Loads the signed-in client's orders page by page and drives the view through OrderListContract.
 * reload clears the list and requests page 1, loadMore requests nextPage, and each non-empty
 * result is appended and advances nextPage. nextPage and isEmpty are shared between these calls
 * and the asynchronous callbacks. isEmpty keeps onTabSelected from reloading a list whose first
 * page came back empty.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.DTOGetOrders
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.base.ClientUtils

open class OrderListPresenter(private val view: OrderListContract.View) : OrderListContract.Presenter {

    private var nextPage = 1
    private var isEmpty = false
    /**
     * The context is the application instance, resolved lazily through WeakLazy.
     */
    private val context: Context by WeakLazy { MibevelApplication.getInstance() as Context }

    override fun init() {
        view.setTabs(listOf(""))
    }

    private fun loadPage(page: Int, tab: Int) {
        // The token is unwrapped with !!, and reload checks it before reaching here.
        ClientService.getInstance(context).getOrders(DTOGetOrders(getClientToken()!!, page), object : ClientCallback.OrdersReturn {

            override fun returnSuccess(result: List<Order>) {
                // Page 1 comes from reload, which showed the full loading dialog. Later pages use
                // the per-tab load-more indicator.
                if (page == 1) view.dismissLoadingDialog()
                else view.dismissLoadingMore(tab)

                // A page-2 success sets nextPage to 3. An empty later page leaves load-more
                // disabled, which ends paging.
                if (!result.isEmpty()) {
                    view.setCanLoadMore(tab, true)
                    nextPage = page + 1
                    view.addOrderItems(tab, result)
                } else if (page <= 1) {
                    view.showEmptyList(tab)
                    isEmpty = true
                }
            }

            override fun returnError(error: MibevelError) {
                if (page == 1) view.dismissLoadingDialog()
                else {
                    view.dismissLoadingMore(tab)
                    view.setCanLoadMore(tab, true)
                }
                view.showError(error)
            }
        })
    }

    override fun loadMore(tab: Int) {
        view.setCanLoadMore(tab, false)
        loadPage(nextPage, tab)
    }

    override fun onTabSelected(tab: Int) {
        // Reloads only when nothing has loaded yet and the first page wasn't already found empty.
        if (!isEmpty && nextPage == 1) {
            reload(tab)
        }
    }

    override fun reload(tab: Int) {
        val token = getClientToken()
        // A missing or empty token shows the login prompt and leaves the paging state as it was.
        if (token == null || token.isEmpty()) {
            view.showRequireLogin(tab)
            return
        }

        isEmpty = false
        view.setCanLoadMore(tab, false)
        view.showLoadingDialog()
        view.clearOrderList(tab)
        nextPage = 1
        loadPage(1, tab)
    }

    private fun getClientToken(): String? {
        val data = ClientUtils.get()
        return data?.token
    }

}
