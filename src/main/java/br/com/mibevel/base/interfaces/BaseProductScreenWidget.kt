package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * A section of the product screen that follows the chosen SKU.
 */
interface BaseProductScreenWidget {

    fun onSelectSku(product: Product, sku: Sku)

    /**
     * No complete variation is chosen any more.
     */
    fun onDeselectSku(product: Product)
}
