/*
 * Cart-operation listener whose only action is opening the cart module once an add succeeds. Every
 * other callback does nothing, so it keeps no state and needs no begin call.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController

class CartProductOpenCart(private val context: Context) :
    CartProductNotificationInterface {

    override fun beginAddProduct() {

    }

    override fun abortAddProduct() {

    }

    /**
     * The returned cart serves only as the trigger; the redirect carries no item data.
     */
    override fun successAddProduct(cart: Cart) {
        RedirectController.redirect(context, ModuleName.CART)
    }

    override fun failAddProduct(error: MibevelError) {

    }

    override fun beginUpdateProduct() {

    }

    override fun abortUpdateProduct() {

    }

    override fun successUpdateProduct(cart: Cart) {

    }

    override fun failUpdateProduct(error: MibevelError) {

    }

    override fun beginRemoveProduct() {

    }

    override fun abortRemoveProduct() {

    }

    override fun successRemoveProduct(cart: Cart) {

    }

    override fun failRemoveProduct(error: MibevelError) {

    }
}
