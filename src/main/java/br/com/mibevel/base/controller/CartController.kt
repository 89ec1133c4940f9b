/*
 * Serves both as a controller that answers named actions and as the redirect target that opens
 * CartActivity. The action "defaultStartActivity" starts the redirect, and "defaultRedirectObject"
 * hands back this instance as the redirect object. The badge methods read the item count and the
 * quantity stream from CartManager.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.CartActivity
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.utils.RedirectSimpleInterface
import com.google.gson.Gson
import io.reactivex.Observable

@Keep
open class CartController : RedirectSimpleInterface(), ControllerInterface {

    /**
     * Only these two names are recognised: callAction handles the first and createObject the
     * second, and each returns false or null for the other.
     */
    override fun hasAction(action: String): Boolean = action == "defaultStartActivity" || action == "defaultRedirectObject"

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        if(action == "defaultStartActivity"){
            redirect(context)
            return true
        }
        return false
    }

    override fun createObject(action: String, data: Any?): Any? {
        if(action == "defaultRedirectObject"){
            return this
        }
        return null
    }

    /**
     * Falls back to 0 when CartManager has no cart.
     */
    override fun getBadgeCount(): Int = CartManager.getCart()?.let {
        CartManager.getItemsCount(it)
    } ?: 0

    override fun getBadgeObservable(): Observable<*>? = CartManager.getCartProductQuantityObservable()

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CartActivity::class.java)
        // A Pair whose first element is a String becomes an extra keyed by that string, holding
        // the second element as Gson JSON; for example ("k", listOf(1, 2)) gives extra "k" =
        // "[1,2]". A Pair with a key that is not a String adds nothing.
        if(param is Pair<*, *>){
            val first = param.first
            if(first is String) {
                intent.putExtra(first, Gson().toJson(param.second))
            }
        }
        if(param is Cart){
            // A Cart with a null id adds no "ExtraChangeCartId" extra.
            param.id?.let {
                intent.putExtra("ExtraChangeCartId", it)
            }
        }
        return intent
    }

    override fun isEnabled(): Boolean = true
}
