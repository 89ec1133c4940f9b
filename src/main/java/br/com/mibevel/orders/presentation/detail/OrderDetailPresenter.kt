/*
 * Backs an order detail screen by loading an order, showing it on the view and letting the user
 * add all its products to the cart. The content string decides the path: a numeric id is fetched
 * through ClientService behind a loading dialog, and anything else is parsed as JSON and shown at
 * once. Only a successful fetch or parse sets the order. Adding to the cart works only after that
 * and goes through a lazily built CartProductPresenterHelper, which gets the view in three
 * parameter slots.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Context

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductNotificationInterface
import br.com.mibevel.cart.utils.CartProductPresenterHelper
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication

import com.google.gson.Gson

class OrderDetailPresenter(
        val view: OrderDetailContract.View,
        private val notification: CartProductNotificationInterface
) : OrderDetailContract.Presenter {

    private val context by WeakLazy {
        MibevelApplication.getInstance() as Context
    }

    /**
     * Built on first use, so creating the presenter never touches CartProductManager.
     */
    private val manager: CartProductManager by lazy {
        CartProductPresenterHelper(
                view,
                view,
                view,
                notification,
                CartProductManager.getInstance(context)
        )
    }

    /**
     * Set only by a successful fetch or a parsed order. addAllProductsToCart does nothing before
     * one of these.
     */
    private lateinit var order: Order

    // content is either a numeric order id or an order serialized as JSON
    override fun init(content: String) {
        try {
            // "42" fetches order 42, while "{...}" fails parseInt and falls to the JSON branch.
            // Because the catch wraps the whole call, an exception thrown synchronously while
            // starting the fetch also leads to the JSON attempt.
            init(Integer.parseInt(content))
        } catch (e: Exception) {
            try {
                init(Gson().fromJson(content, Order::class.java))
            } catch (e: Exception) {
                // The screen closes only when both the id and the JSON paths throw.
                view.finish()
            }
        }
    }


    private fun init(id: Int) {
        view.showLoadingDialog()

        // The request carries a new Order holding only the id as a string.
        ClientService.getInstance(context).getOrder(Order().apply { orderId = "$id" }, object : ClientCallback.OrderReturn {
            override fun returnSuccess(result: Order) {
                // Stored before showing so the add-to-cart action works on the order just
                // displayed; on error it stays unset.
                order = result
                view.dismissLoadingDialog()
                view.showOrder(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }

        })
    }

    private fun init(order: Order) {
        this.order = order
        view.showOrder(order)
    }

    override fun addAllProductsToCart() {
        if (!::order.isInitialized) return
        // Each product must have at least one sku, since its first one is used. A null product
        // list skips the call and the loading dialog entirely.
        order.products?.map { Triple(it, it.skus[0], it.quantity) }?.let { products ->
            view.showLoadingDialog()
            manager.addProducts(context, products, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }

            })
        }
    }

}
