/*
 * Links a presenter that asks for stock of a product's SKUs to a view that shows loading and
 * receives per-SKU quantities.
 */
package br.com.mibevel.store.polishop.product

import br.com.mibevel.provider.model.ProductQuantityItem
import br.com.mibevel.provider.model.Sku

interface PolishopProductContract {
    interface Presenter {
        fun checkStock(skus: MutableList<Sku>?)
    }

    interface View {
        fun checkSkus(productQuantityList: MutableList<ProductQuantityItem>)
        fun showLoadingStock()
        fun dismissLoadingStock()
    }
}
