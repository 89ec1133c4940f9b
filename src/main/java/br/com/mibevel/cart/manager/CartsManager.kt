/*
 * Declares access to carts kept under keys: choosing the selected key, fetching or removing a cart
 * by key, and saving or clearing the current cart; getInstance returns CartsRepository.instance.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart

interface CartsManager {
    fun getCart(): Cart?
    fun getCartId(): String
    fun getSelectedCartKey(): String
    fun saveCart(cart: Cart)
    fun changeCartKey(key: String)
    fun getCartByKey(key: String): Cart?
    fun removeCartKey(key: String)
    fun clearCart()

    companion object {
        fun getInstance(context: Context): CartsManager {
            return CartsRepository.instance
        }
    }
}
