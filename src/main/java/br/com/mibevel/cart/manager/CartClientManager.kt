/*
 * Declares adding and removing a client on the cart, each reporting the resulting Cart to a
 * nullable callback; getInstance always returns the CartManager object.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

interface CartClientManager {

    fun addClient(
            client: AddClient,
            callback: ServiceObserver<Cart>?
    )

    fun removeClient(
            callback: ServiceObserver<Cart>?
    )

    companion object {
        fun getInstance(context: Context): CartClientManager {
            return CartManager
        }
    }
}
