/*
 * Reads the current cart from CartManager and pushes its client's company data to the view.
 * populateInfo does nothing until init has run, and afterwards it can be called again to refresh
 * the view.
 */
package br.com.mibevel.base.fragment.profile

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository

class CheckoutProfilePresenter(val view: CheckoutProfileContract.View) :
    CheckoutProfileContract.Presenter {

    private var initialized = false

    override fun init() {
        initialized = true
        populateInfo()
    }

    override fun populateInfo() {

        if (!initialized) return

        val cart = cartManager.getCart()
        // With no cart or no client, all fields are null. Editing is enabled unless a cart exists
        // whose flag is false; for example, a null cart gives enabled = true.
        val client = cart?.client ?: return view.fillCompanyInformation(
            cart?.isCanEditData != false,
            null, null, null, null
        )

        view.fillCompanyInformation(
            cart.isCanEditData,
            client.corporateDocument,
            client.corporateName,
            client.tradeName,
            client.stateInscription
        )
    }

    /**
     * The getter returns CartManager on each access.
     */
    private val cartManager: CartRepository
        get() = CartManager

}
