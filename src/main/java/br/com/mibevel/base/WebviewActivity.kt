package br.com.mibevel.base

import android.net.Uri
import android.os.Bundle

import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The checkout as a web page (config hasWebviewCheckout), opened by the cart with no extras once
 * a client is logged in: the in-app browser on the backend's checkout page of the stored cart,
 * which the client was added to at login. The page ends the checkout with an "app" scheme link,
 * after which the local cart is cleared and the screen closes.
 */
class WebviewActivity : InAppBrowserActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(InAppBrowserFragment.EXTRA_URL, checkoutUri())
        super.onCreate(savedInstanceState)
    }

    // (guess) The path and parameter of the backend's checkout page.
    private fun checkoutUri(): Uri = Uri.parse(MibevelServiceConfig.url).buildUpon()
            .appendPath("checkout")
            .appendQueryParameter("cartId", CartManager.getCartId())
            .build()

    override fun hasShareAction() = false

    override fun handleCustomUri(customUri: Uri) {
        CartManager.clearCart()
        finish()
    }
}
