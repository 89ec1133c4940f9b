/*
 * Hands bank slip generation for an order to the cart service and relays its success or error to
 * an optional observer. The application context is looked up lazily on first use, so the
 * application instance must exist by then.
 */
package br.com.mibevel.orders.manager

import android.content.Context

import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication

object OrderManager {

    private val context: Context by lazy { MibevelApplication.getInstance() as Context }

    fun generateBankSlip(order: Order, callback: ServiceObserver<Order>?) {
        CartService.getInstance(context).generateBankSlip(order, object : CartCallback.OrderReturn {
            override fun returnSuccess(result: Order) {
                // With a null callback, both the result and the error are dropped.
                callback?.onSuccess(result)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }
}
