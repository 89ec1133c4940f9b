/*
 * Opens the product screen for a result and turns that result into add-product notifications. The
 * open call starts the add flow with a begin notification. The host activity must forward its own
 * onActivityResult to this class, which handles only its request code. A cancelled result or a
 * missing saved cart is reported as an abort, and otherwise success is reported with the
 * repository's current cart.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.content.Intent

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController

class OpenProductHelper @JvmOverloads constructor(
        var activity: Activity,
        var notification: CartProductNotificationInterface,
        var REQUEST_OPEN_PRODUCT: Int = 7894
) {

    /**
     * Takes the notification target from the activity helper's productNotification.
     */
    @JvmOverloads
    constructor(activity: Activity, helper: CartProductActivityHelper, requestOpenProduct: Int = 7894) : this(activity, helper.productNotification, requestOpenProduct)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for other request codes so the host can handle them itself.
        if (requestCode != REQUEST_OPEN_PRODUCT) return false
        if (resultCode != Activity.RESULT_OK) {
            notification.abortAddProduct()
        } else {
            val cart = getCartManager().getCart()
            if (cart == null) notification.abortAddProduct() else notification.successAddProduct(cart)
        }
        return true
    }

    fun open(product: Any?) {
        notification.beginAddProduct()
        RedirectController.redirect(activity, ModuleName.PRODUCT, REQUEST_OPEN_PRODUCT, product)
    }

    private fun getCartManager(): CartRepository {
        return CartRepository.getInstance(activity)
    }
}
