/*
 * Declares the cart's product operations. These cover adding, updating and removing products by
 * Product and Sku, and adding ready-made CartItems. They also cover attaching
 * DTOCartItemAttachment lists to items found by position or by CartItem, observing the cart as an
 * Observable, and building a CartItem from product, sku and quantity. getInstance first asks the
 * Controller's CUSTOM_CART_MANAGER module to create an object under CREATE_CART_PRODUCT_MANAGER,
 * and falls back to the CartManager object.
 */
package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver

import io.reactivex.Observable

interface CartProductManager {

    fun addProduct(
            context: Context,
            product: Product,
            sku: Sku,
            quantity: Int,
            callback: ServiceObserver<Cart>? = null)

    /**
     * Each Triple holds a product, its chosen sku and the quantity, in that order.
     */
    fun addProducts(
            context: Context,
            products: List<Triple<Product, Sku, Int>>,
            callback: ServiceObserver<Cart>? = null)

    fun addProductItems(
            context: Context,
            products: List<CartItem>,
            callback: ServiceObserver<Cart>? = null)

    fun updateProduct(
            context: Context,
            product: Product,
            sku: Sku,
            quantity: Int,
            callback: ServiceObserver<Cart>? = null)

    fun removeProduct(
            context: Context,
            product: Product,
            sku: Sku,
            callback: ServiceObserver<Cart>? = null)

    fun removeProducts(
            context: Context,
            products: List<Pair<Product, Sku>>,
            callback: ServiceObserver<Cart>? = null)

    fun setProductAttachments(
            position: Int,
            attachments: List<DTOCartItemAttachment>,
            callback: ServiceObserver<Cart>? = null)

    fun setProductItemAttachments(
            item: CartItem,
            attachments: List<DTOCartItemAttachment>,
            callback: ServiceObserver<Cart>? = null)

    fun setProductItemsAttachments(
            items: List<Pair<CartItem, List<DTOCartItemAttachment>>>,
            callback: ServiceObserver<Cart>? = null)

    /**
     * Unlike the other methods here, callback has no default value, so every caller must pass one,
     * null included.
     */
    fun setProductsAttachments(
            items: List<Pair<Int, List<DTOCartItemAttachment>>>,
            callback: ServiceObserver<Cart>?)

    fun getCartProductQuantityObservable(): Observable<Cart>

    fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem

    companion object {
        const val CREATE_CART_PRODUCT_MANAGER = "CREATE_CART_PRODUCT_MANAGER"

        /**
         * Because of the safe cast as?, the fallback applies when the module is absent, when
         * createObject returns null, or when the object returned is not a CartProductManager.
         */
        fun getInstance(context: Context): CartProductManager {
            return Controller.getModuleInterface(ModuleName.CUSTOM_CART_MANAGER)
                    ?.createObject(CREATE_CART_PRODUCT_MANAGER, null) as? CartProductManager
                    ?: CartManager
        }
    }
}
