/*
 * Declares adding, removing and updating an OpenText entry on the cart; each call takes a Context
 * and reports the resulting Cart to an optional callback that defaults to null.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.OpenText
import br.com.mibevel.provider.utils.ServiceObserver

interface CartOpenText {
    fun addOpenText(
            context: Context,
            openText: OpenText,
            callback: ServiceObserver<Cart>? = null)

    fun removeOpenText(
            context: Context,
            openText: OpenText,
            callback: ServiceObserver<Cart>? = null)

    fun updateOpenText(
            context: Context,
            openText: OpenText,
            callback: ServiceObserver<Cart>? = null)
}
