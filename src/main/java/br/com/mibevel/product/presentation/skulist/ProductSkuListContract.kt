package br.com.mibevel.product.presentation.skulist

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface ProductSkuListContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun setAddToCartEnable(enable: Boolean)

        fun setTotalPrice(price: Float)

        /**
         * Each pair is (quantity chosen, sku).
         */
        fun setSkuList(items: MutableList<Pair<Int, Sku>>)

        fun showInitConnectionError()

        fun showEmptySearchResult()

        fun onAddProductSuccess()
    }

    interface Presenter {

        fun init(product: Product)

        fun reinitialize()

        /**
         * Shows only the SKUs whose name contains the query; an empty query shows them all.
         */
        fun filter(query: String)

        /**
         * position is a row of the list last shown.
         */
        fun changeSkuQuantity(position: Int, quantity: Int)

        fun addToCart()
    }
}
