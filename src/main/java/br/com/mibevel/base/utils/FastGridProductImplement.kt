/*
 * Implements the grid product actions for one activity: adding to the cart through a SKU and
 * quantity dialog, setting a product's cart quantity directly, reading a product's quantity and
 * total from the current cart, adding to a shopping list, and opening a product. Every cart lookup
 * goes through searchProductInCart, which is fed the cart read from CartManager at call time. Cart
 * changes are passed to the helper, with ServiceObserver callbacks reporting the result.
 */
package br.com.mibevel.base.utils

import android.app.Activity
import android.support.v4.app.FragmentActivity
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig

class FastGridProductImplement(val activity: Activity, val helper: CartProductActivityHelper, val openProductHelper: OpenProductHelper) : GridProductListener {

    override fun clickAddCart(product: Product?) {

        product ?: return

        // The configured value is a specification key; a product whose specifications contain that
        // key goes to the product screen rather than the dialog.
        val kit = StoreConfig.getString(ConfigurationEnum.enableProductRelatedSearch)

        // Products carrying the configured specification are opened instead of added directly
        if (!kit.isNullOrEmpty() && product.specifications != null && product.specifications!!.containsKey(kit)) {
            openProductHelper.open(product)
            return
        }

        val dialog = ChooseQuantitySkuDialog.create(activity, null, product)
        dialog.listener = object : ChooseQuantitySkuDialog.Listener {
            override fun onSelected(product: Product, sku: Sku, quantity: Int) {

                helper.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result: Cart) {
                        // The dialog closes only on success, so after a failed add it stays open
                        // with the user's selection.
                        dialog.dismiss()
                    }

                    override fun onError(error: MibevelError) {

                    }
                })
            }

        }
        dialog.show()
    }

    override fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?) {

        product ?: return

        // If no cart is loaded, nothing is sent and neither callback is invoked.
        val currentState = getCartManager().getCart()

        currentState?.let {

            val existingProduct = searchProductInCart(product, it)

            if (existingProduct != null) {

                // Zero on an item already in the cart removes it; any other value is passed to
                // updateProduct for that item.
                if (quantity == 0) {
                    helper.removeProduct(product, product.skus[0], createCartReturnForUpdateQuantity(onSuccess, onError))
                } else {
                    helper.updateProduct(product, product.skus[0], quantity, createCartReturnForUpdateQuantity(onSuccess, onError))
                }
            } else if (quantity != 0) {
                helper.addProduct(product, product.skus[0], quantity, createCartReturnForUpdateQuantity(onSuccess, onError))
            }
        }

    }

    /**
     * Returns null when the product or cart is null; otherwise the first item matching the
     * product's first SKU.
     */
    private fun searchProductInCart(product: Product?, cart: Cart?): CartItem? {
        product ?: return null
        cart ?: return null

        // All three must match, so the same product from a different first seller counts as absent
        // and reports quantity 0.
        return cart.items.firstOrNull { it.id == product.realId && it.skuId == product.skus[0].id && it.sellerId == product.skus[0].sellers[0].Id }
    }

    override fun getProductQuantityInCart(product: Product?): Int {
        return getProductQuantityInCart(product, getCartManager().getCart())
    }

    fun getProductQuantityInCart(product: Product?, cart: Cart?): Int {

        return searchProductInCart(product, cart)?.quantity ?: 0

    }

    override fun getProductTotalInCart(product: Product?): Float {
        return getProductTotalInCart(product, getCartManager().getCart())
    }

    /**
     * Computes the line total from the matched item, for example price 2.5 with quantity 4 gives
     * 10.0; no match gives 0.
     */
    fun getProductTotalInCart(product: Product?, cart: Cart?): Float {

        val item = searchProductInCart(product, cart)

        val price: Float = item?.price ?: 0f

        return price.times(item?.quantity ?: 0)
    }

    override fun clickAddList(product: Product?) {
        if (product == null) return
        // If the shopping list module or its object is unavailable, the safe cast yields null and
        // the click does nothing.
        val addProductInterface = Controller.getModuleInterface(ModuleName.SHOPPING_LIST)?.createObject("addToShoppingList", null) as? ShoppingListAddProductInterface

        // The dialog is shown only if doIfCanAddProduct runs this block.
        addProductInterface?.doIfCanAddProduct(activity) {
            val dialog = ChooseQuantitySkuDialog.create(activity, null, product)
            dialog.listener = object : ChooseQuantitySkuDialog.Listener {
                override fun onSelected(product: Product, sku: Sku, quantity: Int) {

                    dialog.dismiss()

                    // Requires the activity to be a FragmentActivity, otherwise the cast throws.
                    addProductInterface.doAddProduct(activity as FragmentActivity, product, sku, quantity)

                }
            }
            dialog.show()
        }
    }


    override fun clickItem(product: Product?) {
        openProductHelper.open(product)
    }

    private fun getCartManager(): CartRepository {
        return CartManager
    }

    /**
     * Adapts the optional lambdas to a cart observer, and either one may be null.
     */
    private fun createCartReturnForUpdateQuantity(onSuccess: (() -> Unit)?, onError: (() -> Unit)?): ServiceObserver<Cart> = object : ServiceObserver<Cart>(Cart::class.java) {
        override fun onSuccess(cart: Cart) {
            onSuccess?.invoke()
        }

        override fun onError(error: MibevelError) {
            onError?.invoke()
        }
    }
}
