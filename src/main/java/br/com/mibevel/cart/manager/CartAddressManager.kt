/*
 * Declares cart address operations: adding a client address, and setting a freight option for a
 * list of SKU ids, each with an optional callback for the resulting Cart.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.utils.ServiceObserver

interface CartAddressManager {
    fun addAddress(
            address: ClientAddress,
            callback: ServiceObserver<Cart>? = null)

    fun setFreight(
            skuId: List<String>,
            freight: Freight,
            callback: ServiceObserver<Cart>? = null)
}
