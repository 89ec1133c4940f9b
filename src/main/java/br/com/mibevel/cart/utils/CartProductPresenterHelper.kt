/*
 * Wraps a CartProductManager and adds UI handling around each cart call, delegating the real work
 * to the wrapped manager. Every call shows the loading dialog first, and both the success and the
 * error path dismiss it. Add, remove and update calls also send begin, success or fail
 * notifications. On success they show the cart's pending messages as a toast and then pass the
 * cart to the caller's optional callback. Errors go to the error handler and never reach that
 * callback. The attachment calls only handle loading and errors.
 */
package br.com.mibevel.cart.utils

import android.content.Context

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

import io.reactivex.Observable

/**
 * Implements CartProductManager itself, so it can stand in wherever a manager is expected; the
 * injected manager is the one that talks to the cart.
 */
class CartProductPresenterHelper(
        private val loading: LoadingDialogInterface,
        private val errorHandler: ErrorHandlerInterface,
        private val toast: MibevelToastInterface,
        private val notification: CartProductNotificationInterface,
        private val manager: CartProductManager) : CartProductManager {

    override fun addProduct(context: Context, product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        // The dialog is dismissed only from the observer below, so it stays up if the wrapped
        // manager never calls back.
        loading.showLoadingDialog()
        notification.beginAddProduct()
        // On success the order is dismiss, consume messages, notify, then callback, so both the
        // notification and the caller receive the cart with its messages already cleared and
        // saved.
        manager.addProduct(context, product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(cart)
                notification.successAddProduct(cart)
                callback?.onSuccess(cart)
            }

            // The caller's callback gets no error call; the failure reaches it only through the
            // notification and the error handler.
            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Each Triple is product, sku and quantity; the batch reports through the same begin, success
     * and fail add notifications as a single add.
     */
    override fun addProducts(context: Context, products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginAddProduct()
        manager.addProducts(context, products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(cart)
                notification.successAddProduct(cart)
                callback?.onSuccess(cart)
            }
            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Takes ready-made CartItem objects, for example ones built with toCartItem, and reports
     * through the add notifications.
     */
    override fun addProductItems(context: Context, products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginAddProduct()
        manager.addProductItems(context, products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(cart)
                notification.successAddProduct(cart)
                callback?.onSuccess(cart)
            }
            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Same flow as the add calls, but it uses the remove notifications.
     */
    override fun removeProduct(context: Context, product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()
        manager.removeProduct(context, product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(cart)
                notification.successRemoveProduct(cart)
                callback?.onSuccess(cart)
            }
            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Each Pair is product and sku; the batch reports through the same single remove notifications
     * as removeProduct.
     */
    override fun removeProducts(context: Context, products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()
        manager.removeProducts(context, products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(cart)
                notification.successRemoveProduct(cart)
                callback?.onSuccess(cart)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Uses the update notifications; the new quantity is passed through to the wrapped manager
     * unchanged.
     */
    override fun updateProduct(context: Context, product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginUpdateProduct()
        manager.updateProduct(context, product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(cart)
                notification.successUpdateProduct(cart)
                callback?.onSuccess(cart)

            }
            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failUpdateProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Attachment calls send no begin, success or fail notifications and do not consume cart
     * messages, so any messages on the returned cart are left in place.
     */
    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductAttachments(position, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(cart)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Each Pair holds an item position and the attachments to set for that item, sent in one call
     * to the wrapped manager.
     */
    override fun setProductsAttachments(items: List<Pair<Int,List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductsAttachments(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(cart)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductItemAttachments(item, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(cart)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    override fun setProductItemsAttachments(items: List<Pair<CartItem,List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductItemsAttachments(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(cart: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(cart)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Read from the CartManager singleton instead of the wrapped manager, so it reflects whatever
     * cart CartManager holds.
     */
    override fun getCartProductQuantityObservable(): Observable<Cart> {
        return CartManager.getCartProductQuantityObservable()
    }

    /**
     * Plain delegation with no loading dialog or notifications.
     */
    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem {
        return manager.toCartItem(product, sku, quantity)
    }

    // Shows pending cart messages once, then clears them from the saved cart
    private fun consumeCartMessages(cart: Cart) {
        // A null list counts as size 0, so both null and empty skip the step. With two messages
        // the toast gets the whole list, then the field is set to null on this same cart object
        // and the cart is saved, so the next success response does not show them again.
        if ((cart.messages?.size ?: 0) > 0) {
            toast.showToast(cart.messages!!)
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }
}
