/*
 * Asks the search service for the available quantities of a product's SKUs and passes the result
 * to the view. The view's loading state covers the whole request.
 */
package br.com.mibevel.store.polishop.product

import br.com.mibevel.provider.model.DTOProductQuantity
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ProductQuantity
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService

class PolishopProductPresenter(val view: PolishopProductContract.View) : PolishopProductContract.Presenter {

    override fun checkStock(skus: MutableList<Sku>?) {
        val skuIdList = mutableListOf<String>()

        skus?.forEach {
            // A SKU with a null id is still sent, as an empty string, so the request lists one id
            // for each SKU.
            skuIdList.add(it.id ?: "")
        }

        // With no SKUs the service is not called, so the view gets neither loading calls nor
        // quantities.
        if (skuIdList.isNotEmpty()) {
            val quantity =
                DTOProductQuantity(
                    skuIdList
                )

            view.showLoadingStock()
            SearchService.getInstance().getProductQuantity(quantity, object : ServiceObserver<ProductQuantity>(ProductQuantity::class.java) {
                override fun onSuccess(result: ProductQuantity) {
                    view.dismissLoadingStock()
                    result.products.toMutableList().run {
                        val productIterator = iterator()
                        while (productIterator.hasNext()) {
                            if (productIterator.next().availableQuantity <= 0) {
                                productIterator.remove()
                            }
                        }
                    }

                    view.checkSkus(result.products.toMutableList())
                }

                // On failure the loading state ends but checkSkus is not called, so the view keeps
                // the state it had before the request.
                override fun onError(error: MibevelError) {
                    view.dismissLoadingStock()
                }
            })
        }
    }


}
