package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CouponsOrderList
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.provider.model.Webview

/**
 * Holds the result listeners for cart requests. Each one pairs an error path that receives a
 * MibevelError with a success path that receives the typed result.
 */
class CartCallback {

    interface CartReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: Cart)

    }

    interface OrderReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: Order)

    }

    interface FreightsReturn {

        fun returnError(error: MibevelError)

        /**
         * Receives every freight option as a list rather than one chosen freight.
         */
        fun returnSuccess(result: List<Freight>)

    }

    interface WebviewReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: Webview)

    }

    interface CouponsOrderListReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: CouponsOrderList)

    }

    interface StoreLocationsReturn {

        fun returnError(error: MibevelError)

        fun returnSuccess(result: List<StoreLocation>)

    }

}
