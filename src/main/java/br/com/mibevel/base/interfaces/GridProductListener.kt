/*
 * Callbacks a product grid raises to add a product to the cart or a list, open it or change its
 * quantity, plus cart quantity and total lookups.
 */
package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product

interface GridProductListener {
    fun clickAddCart(product: Product?)

    fun clickAddList(product: Product?)

    fun clickItem(product: Product?)

    fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?)

    fun getProductQuantityInCart(product: Product?): Int

    fun getProductTotalInCart(product: Product?): Float
}
