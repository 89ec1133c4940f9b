/*
 * Sums quantities of non-gift cart items; a null cart or item list gives 0.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem

object CartProductHelper {

    fun getQuantity(cart: Cart?) = getQuantity(cart?.items)

    fun getQuantity(items: List<CartItem>?) = items?.filter { !it.isGift }?.sumBy { it.quantity } ?: 0
}
