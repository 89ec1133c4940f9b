/*
 * Switches or removes a cart key through CartsManager and then hands the callback a cart. The
 * stored cart is passed on only when the key stayed the same and that cart has an id. Otherwise
 * cartManager.forceGetCart answers.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.manager.CartsManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

class CartChangerHelper(private val cartsManager: CartsManager, private val cartManager: CartRepository) {

    fun changeCartKey(key: String, callback: ServiceObserver<Cart>) {

        val oldKey = cartsManager.getSelectedCartKey()

        if(key != oldKey) {
            cartsManager.changeCartKey(key)
         }

        val cart = cartsManager.getCart()

        if(cart?.id.isNullOrEmpty() || key != oldKey) {
            cartManager.forceGetCart(callback)
        } else {
            callback.onSuccess(cart!!)
        }
    }

    fun removeCartKey(key: String, callback: ServiceObserver<Cart>) {

        val oldKey = cartsManager.getSelectedCartKey()

        cartsManager.removeCartKey(key)

        val cart = cartsManager.getCart()

        // Removing the selected key switches to the default slot, so in that case a cart is always
        // fetched.
        if(cart?.id.isNullOrEmpty() || oldKey == key) {
            cartManager.forceGetCart(callback)
        } else {
            callback.onSuccess(cart!!)
        }
    }
}
