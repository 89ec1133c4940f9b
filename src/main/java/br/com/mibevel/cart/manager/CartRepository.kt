/*
 * Declares reading, saving and clearing the current cart, plus a callback-based forceGetCart;
 * getInstance always returns the CartManager object, which backs this contract.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

interface CartRepository {
    fun getCart(): Cart?
    fun saveCart(cart: Cart)
    fun forceGetCart(callback: ServiceObserver<Cart>)
    fun getCartId(): String
    fun getQuantity(): Int
    fun clearCart()

    companion object {
        fun getInstance(context: Context): CartRepository {
            return CartManager
        }
    }
}
