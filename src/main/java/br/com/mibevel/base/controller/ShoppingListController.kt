/*
 * Links the shopping-list feature to the redirect system and to screens that add products. Both
 * redirect paths stop silently when the configured list type disables the feature. Adding is a
 * two-step flow: doIfCanAddProduct checks for a logged-in client, then doAddProduct opens a
 * list-picker dialog.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.base.dialog.ChooseShoppingListDialog
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.provider.enumeration.ShoppingListEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.dialog.MibevelDialog

import io.reactivex.Observable

/**
 * Used to open the ShoppingList
 * Also used to add products to shoppingList
 */
@Keep
open class ShoppingListController : RedirectSimpleController(), ShoppingListAddProductInterface {

    override fun hasAction(action: String): Boolean {
        return action == "addToShoppingList" || super.hasAction(action)
    }

    /**
     * For the add action this returns the controller itself, so one instance serves both redirects
     * and adds. Other actions fall through to the base lookup.
     */
    override fun createObject(action: String, data: Any?): Any? {
        return when (action) {
            "addToShoppingList" -> this
            else -> super.createObject(action, data)
        }
    }

    override fun isEnabled(): Boolean {
        val configurationShoppingListType = StoreConfig.getConfigurationShoppingListType()
        // Disabled for the None and MIBEVEL list types. Any other type enables it.
        return configurationShoppingListType != ShoppingListEnum.None &&
                configurationShoppingListType != ShoppingListEnum.MIBEVEL
    }

    override fun redirect(context: Context, param: Any?) {
        // When the feature is disabled this returns without starting anything, and the caller gets
        // no result.
        if (!isEnabled()) return
        context.startActivity(createRedirectIntent(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        if (!isEnabled()) return
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, ShoppingListsActivity::class.java)
    }

    override fun doIfCanAddProduct(context: Context, action: () -> Unit) {
        val client = ClientUtils.get()

        // A client with a non-empty token counts as logged in. The action runs at once and no
        // dialog is shown.
        if (client != null && !TextUtils.isEmpty(client.token)) {
            action()
            return
        }

        // Otherwise a warning asks the user to log in. OK dismisses it and redirects to the login
        // module, and the action is neither run nor kept.
        MibevelDialog(context, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.login_required)
            setDescription(R.string.message_needs_login_add_products_shopping_list)
            setOnCancelClickListener(View.OnClickListener { dismiss() })
            setOnOkClickListener(View.OnClickListener {
                dismiss()
                RedirectController.redirect(context, ModuleName.LOGIN)
            })
        }.show()
    }

    override fun doAddProduct(activity: FragmentActivity, product: Any, sku: Any, quantity: Int) {
        // Anything other than a Product returns without opening the dialog.
        if (product !is Product) return

        ChooseShoppingListDialog().apply {
            setContext(activity)
            // The chosen quantity is written onto the product before either branch passes it on.
            product.quantity = quantity
            // The Organomix list type gets a cart entry built from the first SKU, its first image
            // and its first seller's price. Every other type gets the product itself.
            if (StoreConfig.getInstance(activity).getConfigurationShoppingListType() == ShoppingListEnum.Organomix) {
                val productBase = ProductInCart()
                productBase.productKey = product.id
                productBase.name = product.productName
                productBase.skuId = product.skus[0].id
                productBase.image = product.skus[0].images[0].ImageUrl
                productBase.price = product.skus[0].sellers[0].Price.toString()
                setProductInCart(productBase)
            } else {
                setProduct(product)
            }

        }.show(activity.supportFragmentManager, "shoplist")
    }

    /**
     * Reports no badge: the count is fixed at zero and there is no observable to follow.
     */
    override fun getBadgeCount(): Int {
        return 0
    }

    override fun getBadgeObservable(): Observable<*>? {
        return null
    }
}
