package br.com.mibevel.controller.interfaces

import android.content.Context
import android.support.v4.app.FragmentActivity

/**
 * What the shopping list module offers to add a product to a list from other screens.
 */
interface ShoppingListAddProductInterface {
    fun isEnabled(): Boolean

    /**
     * Runs the action only when a product can be added now (for example, with a logged-in client).
     */
    fun doIfCanAddProduct(context: Context, action: () -> Unit)

    fun doAddProduct(activity: FragmentActivity, product: Any, sku: Any, quantity: Int)
}
