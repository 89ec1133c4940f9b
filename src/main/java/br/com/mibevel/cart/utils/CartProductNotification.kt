/*
 * Shows a short banner in the given activity after a cart add, update or remove succeeds,
 * describing what changed. Each begin call snapshots the current cart from CartManager. The
 * matching success call diffs the returned cart against that snapshot with computeDifference.
 * Every success, abort or fail call then drops the snapshot. On add and update successes, a
 * gift-change check runs against the same snapshot first and opens a gift dialog when it reports
 * changes. There is a single snapshot field, so overlapping operations share it.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.util.Log
import android.view.View
import br.com.mibevel.cart.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.gift.interfaces.GiftDialogBuilder
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import com.tapadoo.alerter.Alerter
import kotlin.Pair

open class CartProductNotification(private val activity: Activity) :
    CartProductNotificationInterface {

    /**
     * Cart taken at the last begin call; null when none was taken or after clean.
     * computeDifference removes matched items from its item list, so a snapshot serves only one
     * diff.
     */
    private var memorized: Cart? = null

    var enabled: Boolean = true
    /**
     * Read from the store configuration at construction. When false, update and remove successes
     * show nothing, and add successes show only the generic open-cart text.
     */
    var showQuantity: Boolean = StoreConfig.getInstance(activity).getConfigurationBoolean(ConfigurationEnum.shouldShowMutableQuantityButton)
    var openGift: Boolean = CartGiftChangeHelper.isEnabled()

    /**
     * Computed once from showQuantity and openGift at construction, so changing either later does
     * not change whether begin calls take a snapshot.
     */
    var memorize = showQuantity || openGift

    override fun beginAddProduct() {
        memorizeCart()
    }

    override fun abortAddProduct() {
        clean()
    }

    override fun successAddProduct(cart: Cart) {
        // Runs before showAddedProduct because computeDifference strips matched items from the
        // snapshot, which would leave the gift check comparing against a partial cart.
        checkCartForGiftChange(cart)
        showAddedProduct(cart)
        clean()
    }

    override fun failAddProduct(error: MibevelError) {
        clean()
    }

    override fun beginUpdateProduct() {
        memorizeCart()
    }

    override fun abortUpdateProduct() {
        clean()
    }

    override fun successUpdateProduct(cart: Cart) {
        checkCartForGiftChange(cart)
        showUpdatedProduct(cart)
        clean()
    }

    override fun failUpdateProduct(error: MibevelError) {
        clean()
    }

    override fun beginRemoveProduct() {
        memorizeCart()
    }

    override fun abortRemoveProduct() {
        clean()
    }

    override fun successRemoveProduct(cart: Cart) {
        showRemovedProduct(cart)
        clean()
    }

    override fun failRemoveProduct(error: MibevelError) {
        clean()
    }

    private fun memorizeCart() {
        if (enabled && memorize) {
            memorized = CartManager.getCart()
        }
    }

    protected fun clean() {
        memorized = null
    }

    private fun showAddedProduct(cart: Cart) {
        if (!enabled) {
            return
        }
        Alerter.clearCurrent(activity)
        val alerter = createAlerter().setTitle(R.string.notification_product_added_to_cart)
        // Only positive deltas count. Example: snapshot A×2 and new cart A×3, B×1 give (A,+1) and
        // (B,+1), so the count message with 2 is used; a single entry shows its delta and name.
        if (showQuantity && memorized != null) {
            val list = computeDifference(cart, memorized)
                .filter { it.second > 0 }
            clean()
            if (list.isEmpty()) {
                Log.e(this.javaClass.simpleName, "Unexpected result. No changes detected")
                return
            } else if (list.size == 1) {
                alerter.setText(activity.getString(R.string.notification_N_of_PRODUCT, list[0].second, list[0].first.name))
            } else {
                alerter.setText(activity.getString(R.string.notification_N_products_were_added, list.size))
            }
        } else {
            alerter.setText(R.string.notification_click_to_open_cart)
        }
        alerter.show()
    }

    /**
     * Shows nothing unless showQuantity is on and a snapshot exists. All nonzero deltas are kept,
     * so a single changed item picks the added or removed title from its sign.
     */
    private fun showUpdatedProduct(cart: Cart) {
        if (!showQuantity) {
            return
        } else if (memorized != null) {
            Alerter.clearCurrent(activity)
            val alerter = createAlerter()
            val list = computeDifference(cart, memorized)
            clean()
            if (list.isEmpty()) {
                Log.e(this.javaClass.simpleName, "Unexpected result. No changes detected")
                return
            } else if (list.size == 1) {
                if (list[0].second > 0) {
                    alerter.setTitle(R.string.notification_product_added_to_cart)
                } else {
                    alerter.setTitle(R.string.notification_product_removed_from_cart)
                }
                // Quantity is shown as an absolute value, e.g. a delta of −2 reads as 2 under the
                // removed title.
                alerter.setText(
                    activity.getString(
                        R.string.notification_N_of_PRODUCT,
                        Math.abs(list[0].second),
                        list[0].first.name
                    )
                )
            } else {
                alerter.setTitle(R.string.notification_product_modified_in_cart)
                alerter.setText(activity.getString(R.string.notification_N_products_were_modified, list.size))
            }
            alerter.show()
        }
    }

    private fun showRemovedProduct(cart: Cart) {
        if (!showQuantity) {
            return
        } else if (memorized != null) {
            Alerter.clearCurrent(activity)
            val alerter =
                createAlerter().setTitle(R.string.notification_product_removed_from_cart)
            // Only negative deltas count; items dropped entirely appear as leftover snapshot items
            // with their full quantity negated.
            val list = computeDifference(cart, memorized)
                .filter { it.second < 0 }
            clean()
            if (list.isEmpty()) {
                Log.e(this.javaClass.simpleName, "Unexpected result. No changes detected")
                return
            } else if (list.size == 1) {
                alerter.setText(activity.getString(R.string.notification_N_of_PRODUCT, Math.abs(list[0].second), list[0].first.name))
            } else {
                alerter.setText(activity.getString(R.string.notification_N_products_were_removed, list.size))
            }
            alerter.show()
        }
    }

    /**
     * Shared banner setup: 3000 ms duration, swipe to dismiss, and a tap that opens the cart
     * module and hides the banner.
     */
    private fun createAlerter(): Alerter {
        return Alerter.create(activity).setDuration(3000)
            .setBackgroundColorRes(R.color.add_cart_alert_background)
            .setTextAppearance(R.style.ProductAddAlert)
            .setTitleAppearance(R.style.ProductAddAlert).enableSwipeToDismiss()
            .setIcon(R.drawable.icon_cart_notification).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    RedirectController.redirect(activity, ModuleName.CART)
                    Alerter.hide()
                }
            })
    }

    private fun checkCartForGiftChange(cart: Cart) {
        // Local copy so the nullable var can be smart-cast and cannot change between the check and
        // its use.
        val memorized = this.memorized
        if (openGift && memorized != null) {
            val list = CartGiftChangeHelper.checkCartForGiftChange(memorized, cart)
            if (list.isNotEmpty()) {
                GiftDialogBuilder.open(activity, list)
            }
        }
    }

    companion object {

        /**
         * Pairs each changed item with its quantity delta. Items matched in [memorized]
         * are removed from its item list; the ones left over count as removed.
         */
        fun computeDifference(cart: Cart, memorized: Cart?): List<Pair<CartItem, Int>> {
            // Items match on both id and skuId. Example: snapshot A×2, B×1 and new cart A×3, C×1
            // yield (A,+1), (C,+1), then (B,−1). The result lists new-cart order first, then
            // leftovers.
            val result = mutableListOf<Pair<CartItem, Int>>()
            for (item in cart.items ?: listOf()) {
                val p = memorized?.items?.find { it.id == item.id && it.skuId == item.skuId }
                if (p != null) {
                    // Matched items with unchanged quantity produce no entry but are still removed
                    // below, so they are not reported as leftovers.
                    if (p.quantity != item.quantity) {
                        result.add(Pair(item, item.quantity - p.quantity))
                    }
                    memorized?.items?.remove(p)
                } else {
                    // With a null snapshot every item lands here, counted as added with its full
                    // quantity.
                    result.add(Pair(item, item.quantity))
                }
            }
            for (item in memorized?.items ?: listOf()) {
                result.add(Pair(item, 0 - item.quantity))
            }
            return result
        }
    }
}
