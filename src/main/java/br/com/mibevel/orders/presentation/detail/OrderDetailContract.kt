package br.com.mibevel.orders.presentation.detail

import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface OrderDetailContract {

    interface View : ErrorHandlerInterface, LoadingDialogInterface, MibevelToastInterface {

        fun showOrder(order: Order)

        fun finish()

    }

    interface Presenter {

        /**
         * content is either a numeric order id or an order serialized as JSON.
         */
        fun init(content: String)

        fun addAllProductsToCart()

    }
}
