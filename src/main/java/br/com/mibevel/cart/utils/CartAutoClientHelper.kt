/*
 * Wraps a cart observer so that a given client gets attached to the cart. On success, if a client
 * is set and the cart has no client or a client with another token, addClient is called with that
 * token and the wrapped callback gets its result instead. Otherwise the cart is forwarded. Errors
 * are passed on unchanged.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

@Suppress("CanBeParameter")
class CartAutoClientHelper(
    private val cartClientManager: CartClientManager,
    private val client: ClientData?,
    private val callback: ServiceObserver<Cart>?
): ServiceObserver<Cart>(Cart::class.java) {

    override fun onSuccess(result: Cart) {
        if(client != null && (result.client == null || client.token != result.client?.token)) {
            val addClient = AddClient()
            addClient.token = client.token

            this.cartClientManager.addClient(addClient, this.callback)
            return
        }
        callback?.onSuccess(result)
    }

    override fun onError(error: MibevelError) {
        callback?.onError(error)
    }
}
