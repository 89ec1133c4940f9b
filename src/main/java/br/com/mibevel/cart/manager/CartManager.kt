/*
 * Keeps the cart stored through CartsManager in step with the server, for product, attachment,
 * address, freight, open-text, client and coupon changes. Each change sends a request through
 * CartService or a raw Service.post, with a Gson body, to a path under MibevelServiceConfig.url.
 * On success the returned Cart goes to saveCart first and then to the caller's ServiceObserver.
 * saveCart stores the cart and emits on quantityNotifier only when the item count changed, so
 * observers of getCartProductQuantityObservable see count changes and not every update. The cart
 * id in each request comes from the stored cart at the moment the request is built.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import android.util.Log

import br.com.mibevel.cart.model.dto.DTOOpenText
import br.com.mibevel.cart.utils.CartProductHelper
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Coupon
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MultiFreightRequest
import br.com.mibevel.provider.model.MultiFreightRequestItem
import br.com.mibevel.provider.model.OpenText
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object CartManager : CartRepository,
        CartProductManager, CartAddressManager, CartOpenText,
        CartClientManager, CartCouponManager {

    /**
     * Application context used for CartService and CartsManager. Several methods take their own
     * context parameter, and addProduct and the remove/update methods pass that one to CartService
     * instead.
     */
    private val context: Context by lazy { MibevelApplication.getInstance() as Context }
    /**
     * A PublishSubject replays nothing, so a new subscriber gets only carts saved after it
     * subscribes, not the current one.
     */
    private val quantityNotifier: PublishSubject<Cart> by lazy { PublishSubject.create<Cart>() }

    /**
     * Reads only the stored copy and makes no network call. It returns null when nothing is
     * stored.
     */
    override fun getCart(): Cart? = getCartsManager().getCart()

    /**
     * Sends the stored cart, or an empty Cart when none is stored, and saves whatever the server
     * returns before notifying the caller.
     */
    override fun forceGetCart(callback: ServiceObserver<Cart>) {
        CartService.getInstance(context)
                .getCart(getCart() ?: Cart(), object : CartCallback.CartReturn {
                    override fun returnSuccess(result: Cart) {
                        saveCart(result)
                        callback.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback.onError(error)
                    }
                })
    }

    override fun getCartId(): String = getCartsManager().getCartId()

    override fun saveCart(cart: Cart) {
        // Both counts are taken before saving, because the old cart is overwritten by the save. If
        // the old count is 3 and the new one is also 3, nothing is emitted even if the items
        // themselves changed.
        val shouldNotify = getItemsCount(getCartsManager().getCart()) != getItemsCount(cart)
        getCartsManager().saveCart(cart)

        if (shouldNotify)
            quantityNotifier.onNext(cart)
    }

    override fun clearCart() {
        getCartsManager().clearCart()
    }

    /**** Products ****/

    override fun getQuantity(): Int = getItemsCount(getCartsManager().getCart())

    override fun addProduct(context: Context, product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        // A zero or negative quantity is rejected locally with error code -1, before any analytics
        // call or request.
        if (quantity <= 0) {
            Log.e(javaClass.simpleName, "Unable to add product to cart with quantity $quantity")
            callback?.onError(MibevelError().apply { code = -1 })
            return
        }
        // The analytics event is sent before the request, so it is recorded even when the server
        // later rejects the add.
        ExternalApis.sendAddProductToCart(product, sku, quantity)

        addProductItems(context, listOf(toCartItem(product, sku, quantity)), callback)
    }

    override fun addProducts(context: Context, products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?) {
        // Unlike addProduct, this path has no quantity check, so each triple's quantity is passed
        // on as given.
        products.forEach { ExternalApis.sendAddProductToCart(it.first, it.second, it.third) }
        addProductItems(context, products.map { toCartItem(it.first, it.second, it.third) }, callback)
    }

    override fun addProductItems(context: Context, products: List<CartItem>, callback: ServiceObserver<Cart>?) {

        CartService.getInstance(context)
                .addProduct(products, object : CartCallback.CartReturn {
                    override fun returnSuccess(result: Cart) {
                        saveCart(result)
                        callback?.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }
                })
    }

    /**
     * Reads the total from the stored cart only and falls back to 0 when no cart is stored.
     */
    fun getTotal(): Float = getCart()?.total ?: 0F

    override fun removeProduct(context: Context, product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        CartService.getInstance(context)
                .deleteProducts(listOf(toCartItem(product, sku, 0)), object : CartCallback.CartReturn {
                    override fun returnSuccess(result: Cart) {
                        saveCart(result)
                        callback?.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }
                })
    }

    override fun removeProducts(context: Context, products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        CartService.getInstance(context)
                .deleteProducts(products.map { toCartItem(it.first, it.second, 0) }, object : CartCallback.CartReturn {
                    override fun returnSuccess(result: Cart) {
                        saveCart(result)
                        callback?.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }
                })
    }

    override fun updateProduct(context: Context, product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        // Uses the same -1 guard as addProduct, so a quantity cannot be set to zero here. Dropping
        // an item goes through removeProduct.
        if (quantity <= 0) {
            Log.e(javaClass.simpleName, "Unable to product product in cart with quantity $quantity")
            callback?.onError(MibevelError().apply { code = -1 })
            return
        }

        CartService.getInstance(context)
                .updateProduct(listOf(toCartItem(product, sku, quantity)), object : CartCallback.CartReturn {
                    override fun returnSuccess(result: Cart) {
                        saveCart(result)
                        callback?.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }
                })
    }

    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        setProductsAttachments(listOf(position to attachments), callback)
    }

    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        // Each placeholder CartItem carries only the position, which is all
        // setProductItemsAttachments reads from it.
        setProductItemsAttachments(items.map { CartItem().also { cartItem -> cartItem.position = it.first } to it.second }, callback)
    }

    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        setProductItemsAttachments(listOf(item to attachments), callback)
    }

    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {

        // Fresh items are built with only the cart id, position and attachments, so any other
        // fields of the caller's CartItem are not sent.
        val itemsToPost = arrayListOf<CartItem>()

        items.forEach {
            val item = CartItem()
            item.cartId = getCartId()
            item.position = it.first.position
            item.setAttachments(it.second)
            itemsToPost.add(item)
        }

        Service.getInstance().post("$baseUrl/cart/product/attachment", Gson().toJson(itemsToPost), defaultCartReturn(callback))
    }


    override fun getCartProductQuantityObservable(): Observable<Cart> = quantityNotifier

    /**
     * Sets cartId on the caller's ClientAddress object in place before sending it.
     */
    override fun addAddress(address: ClientAddress, callback: ServiceObserver<Cart>?) {
        address.cartId = getCartId()

        CartService.getInstance(context)
                .addAddress(address, object : CartCallback.CartReturn {
                    override fun returnSuccess(result: Cart) {
                        saveCart(result)
                        callback?.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }
                })
    }

    override fun setFreight(skuId: List<String>, freight: Freight, callback: ServiceObserver<Cart>?) {
        val multi = MultiFreightRequest()
        multi.cartId = getCartId()
        multi.receiverDocument = freight.receiverDocument
        multi.receiverName = freight.receiverName
        // Creates one request item per sku id, all sharing the same freight id, delivery windows
        // and pickup point. For example, skuId ["10", "11"] yields two items with the same
        // freight.id. An empty list sends a request with no freight items.
        multi.setFreights(skuId.map { shId -> MultiFreightRequestItem(shId, freight.id, freight.selectedDeliveryWindows, freight.pickupPointId) })

        Service.getInstance().post("$baseUrl/cart/multfreight/add", Gson().toJson(multi), defaultCartReturn(callback))
    }

    override fun addOpenText(context: Context, openText: OpenText, callback: ServiceObserver<Cart>?) {
        Service.getInstance()
                .post("$baseUrl/cart/opentext/add", Gson().toJson(DTOOpenText.fromOpenText(openText, getCartId())), defaultCartReturn(callback))
    }

    override fun updateOpenText(context: Context, openText: OpenText, callback: ServiceObserver<Cart>?) {
        // Posts to the same add endpoint as addOpenText.
        addOpenText(context, openText, callback)
    }

    override fun removeOpenText(context: Context, openText: OpenText, callback: ServiceObserver<Cart>?) {
        // The request body is the whole stored cart serialized by Gson.
        Service.getInstance().post("$baseUrl/cart/opentext/remove", Gson().toJson(getCart()), defaultCartReturn(callback))
    }

    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem = CartItem().also {
        // The cart id is null when no cart is stored yet.
        it.cartId = getCart()?.id
        it.id = product.realId
        it.skuId = sku.id
        // Uses the first seller of the sku, falling back to "1" when the seller list is null or
        // empty.
        it.sellerId = sku.sellers?.firstOrNull()?.Id ?: "1"
        it.quantity = quantity
    }

    override fun removeClient(callback: ServiceObserver<Cart>?) {
        Service.getInstance().post("$baseUrl/cart/client/remove", Gson().toJson(getCart()), defaultCartReturn(callback))

    }

    override fun addClient(client: AddClient, callback: ServiceObserver<Cart>?) {
        // Sets cartId on the caller's AddClient object in place before serializing it.
        client.cartId = getCartId()
        Service.getInstance().post("$baseUrl/cart/client/add", Gson().toJson(client), defaultCartReturn(callback))
    }

    override fun setCoupon(coupon: String?, callback: ServiceObserver<Cart>?) {
        val mCoupon = Coupon()
        mCoupon.cartId = getCartId()
        // A null code is passed through unchanged into the request body.
        mCoupon.code = coupon
        Service.getInstance().post("$baseUrl/cart/coupon/add", Gson().toJson(mCoupon), defaultCartReturn(callback))
    }


    /**
     * Read on every request, so a change to MibevelServiceConfig.url applies to the next call.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url

    /**
     * Fetched on each call rather than held in a field.
     */
    private fun getCartsManager(): CartsManager = CartsManager.getInstance(context)

    fun getItemsCount(cart: Cart?): Int = CartProductHelper.getQuantity(cart)

    /**
     * Shared handler for the raw Service.post calls. It parses the response body into a Cart,
     * saves it, then calls onSuccess. Error code -3 means the body could not be parsed, while -1
     * comes from local quantity checks.
     */
    fun defaultCartReturn(callback: ServiceObserver<Cart>?): ServiceCallback = object : ServiceCallback {
        override fun returnSuccess(stringReturn: String) {
            val cart: Cart? = try {
                Gson().fromJson(stringReturn, Cart::class.java)
            } catch (e: Exception) {
                null
            }

            if (cart == null) {
                callback?.onError(MibevelError().apply { code = -3 })
                return
            }

            // Saving before onSuccess means the stored cart is already updated when the callback
            // reads it.
            saveCart(cart)
            callback?.onSuccess(cart)
        }

        override fun returnError(error: MibevelError) {
            callback?.onError(error)
        }
    }
}
