/*
 * Puts a count badge on a cart menu item whose icon is a layer list with an ic_badge layer, and
 * keeps the count current. The count always comes from RedirectController.getBadgeCount for the
 * cart module. It is refreshed once at construction if a cart is stored, then on each emission of
 * the product quantity observable, until the screen's lifecycle reaches ON_DESTROY.
 */
package br.com.mibevel.cart.utils

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.MenuItem
import br.com.mibevel.cart.R
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.drawable.BadgeDrawable
import io.reactivex.functions.Consumer

class CartBadgeHelper(context: Context, val item: MenuItem,
                      manager: CartRepository = CartRepository.getInstance(context),
                      productManager: CartProductManager = CartProductManager.getInstance(context)) {

    /**
     * Adds the cart item to the menu, always shown as an action, with the notification icon tinted
     * by the activity, then runs the main setup.
     */
    constructor(activity: MibevelBaseActivity, menu: Menu) : this(activity, menu.add(R.string.label_cart).apply {
        setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setIcon(R.drawable.ic_cart_notification)

        activity.tintNavigationIcon(this)
    })

    init {
        val icon = item.icon
        if (icon is LayerDrawable) {
            icon.setDrawableByLayerId(R.id.ic_badge, BadgeDrawable(context))
        }

        // The emitted cart is not read. The badge count is fetched again on each call.
        val consumer = Consumer<Cart> {
            val icon = item.icon
            if (icon is LayerDrawable) {
                val badge = icon.findDrawableByLayerId(R.id.ic_badge) as? BadgeDrawable

                badge?.let {
                    badge.setCount(RedirectController.getBadgeCount(context, ModuleName.CART))
                    icon.setDrawableByLayerId(R.id.ic_badge, badge)
                } ?: run {

                    icon.setDrawableByLayerId(R.id.ic_badge,
                        BadgeDrawable(context).also {
                            it.setCount(
                                RedirectController.getBadgeCount(
                                    context,
                                    ModuleName.CART
                                )
                            )
                        })
                }
            }
        }

        // Shows the count at once when a cart is already stored, rather than waiting for the first
        // emission.
        manager.getCart()?.let(consumer::accept)

        val subscription = productManager.getCartProductQuantityObservable().subscribe(consumer)
        // The subscription holds the screen's menu item, so it ends when the screen is destroyed.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(GenericLifecycleObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) subscription.dispose()
        })
    }
}
