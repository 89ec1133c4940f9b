/*
 * Callback contract driven around a cart add, update or remove: a begin call before the request,
 * then one of abort, success with the resulting cart, or fail with the error.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

interface CartProductNotificationInterface {

    fun beginAddProduct()

    fun abortAddProduct()

    fun successAddProduct(cart: Cart)

    fun failAddProduct(error: MibevelError)

    fun beginUpdateProduct()

    fun abortUpdateProduct()

    fun successUpdateProduct(cart: Cart)

    fun failUpdateProduct(error: MibevelError)

    fun beginRemoveProduct()

    fun abortRemoveProduct()

    fun successRemoveProduct(cart: Cart)

    fun failRemoveProduct(error: MibevelError)

    companion object {
        const val CREATE_CART_PRODUCT_NOTIFICATION = "CREATE_CART_PRODUCT_MANAGER"
    }
}
