/*
 * Cart-operation listener that, after a successful add, opens the cart module carrying the newly
 * added item under the key warranty. beginAddProduct snapshots the cart, successAddProduct diffs
 * against it with CartProductNotification.computeDifference, and each add outcome drops the
 * snapshot. Update and remove callbacks do nothing.
 */
package br.com.mibevel.cart.utils

import android.content.Context
import android.util.Log
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController
import kotlin.Pair

class CartProductOpenCartAndExtendedWarranty(private val context: Context) :
    CartProductNotificationInterface {

    private var memorized: Cart? = null

    override fun beginAddProduct() {
        memorized = CartManager.getCart()
    }

    override fun abortAddProduct() {
        memorized = null
    }

    override fun successAddProduct(cart: Cart) {
        // Only positive deltas are kept, and the first one is passed on. Without a preceding begin
        // call the snapshot is null and every cart item counts as added, so the first cart item is
        // sent.
        val list = CartProductNotification.computeDifference(cart, memorized).filter { it.second > 0 }
        if (list.isEmpty()) {
            Log.e(this.javaClass.simpleName, "Unexpected result. No changes detected")
            RedirectController.redirect(context, ModuleName.CART)
        } else {
            RedirectController.redirect(context, ModuleName.CART, Pair("warranty", list[0].first))
        }
        memorized = null
    }

    override fun failAddProduct(error: MibevelError) {
        memorized = null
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
