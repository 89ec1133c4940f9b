/*
 * Shows a cart's pending messages as a toast once. The given cart, or else CartManager's stored
 * cart, then has its messages cleared and is saved back.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

class CartConsumeMessages(
    val view: MibevelToastInterface,
    var cart: Cart? = null
) {
    init {
        val cart = this.cart ?: CartManager.getCart()
        val messages = cart?.messages
        if (cart != null && !messages.isNullOrEmpty()) {
            view.showToast(messages)
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }
}
