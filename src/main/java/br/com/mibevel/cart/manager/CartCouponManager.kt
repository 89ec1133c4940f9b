/*
 * Declares setting a coupon, which may be null, on the cart with a nullable callback; getInstance
 * always returns the CartManager object.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

interface CartCouponManager {
    fun setCoupon(
            coupon: String?,
            callback: ServiceObserver<Cart>?)

    companion object {
        fun getInstance(context: Context): CartCouponManager {
            return CartManager
        }
    }
}
