/*
 * Runs cart add, remove and update requests for an Activity, wrapping each in the same sequence of
 * UI side effects. Each method shows loading, tells the notification strategy that the operation
 * began, then hands the request to CartProductManager or CartManager. On the result, loading is
 * dismissed, cart messages are surfaced, the notification gets the success or failure, and the
 * caller's optional observer runs last. The notification strategy is chosen once, on the first use
 * of productNotification. UI hooks are dispatched by checking at call time which interfaces the
 * activity implements.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.util.Log
import android.view.MenuItem

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * The activity should implement LoadingDialogInterface, ErrorHandlerInterface and
 * MibevelToastInterface. For any that is missing, the call is only logged and the cart operation
 * still runs.
 */
open class CartProductActivityHelper constructor(val activity: Activity) {

    /**
     * Add a Product on Cart
     * Config behavior observering getNotification(activity)
     * it can open a Dialog or the Cart Activity
     * @param product
     * @param sku
     * @param quantity
     * @param callback
     */
    open fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null) {
        // Loading is shown before the request starts, and both callback branches dismiss it as
        // their first step.
        showLoading()
        // The first access to productNotification runs the lazy getNotification lookup, so the
        // strategy is fixed from here on.
        productNotification.beginAddProduct()

        // Additions go through the CartProductManager instance for this activity, while removals
        // and updates call CartManager directly.
        CartProductManager.getInstance(activity).addProduct(activity, product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                // Messages are consumed before the notification runs, so successAddProduct
                // receives this same cart object with its messages already set to null.
                consumeCartMessages(result)
                productNotification.successAddProduct(result)
                // The caller's observer runs after the helper's own UI work; a null callback just
                // skips this step.
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()

                // The notification learns of the failure before the activity's error handler shows
                // the error.
                productNotification.failAddProduct(error)
                showError(error)
                callback?.onError(error)
            }
        })
    }

    /**
     * Add a List of Products on Cart
     * Config behavior observering getNotification(activity)
     * it can open a Dialog or the Cart Activity
     * @param products    list of products ready to be send to mibevel
     * @param callback
     */
    fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?) {
        // Each triple is product, sku and quantity; the whole list goes to the manager as one
        // request, so there is one loading cycle and one begin/success pair.
        showLoading()
        productNotification.beginAddProduct()

        CartProductManager.getInstance(activity).addProducts(activity, products, object: ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                productNotification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                productNotification.failAddProduct(error)
                showError(error)
                callback?.onError(error)
            }
        })
    }

    /**
     * Remove a Product from Cart
     * @param product
     * @param sku
     * @param callback
     */
    fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>? = null) {
        showLoading()
        productNotification.beginRemoveProduct()

        // Removal carries no quantity; only the product and sku identify the line.
        CartManager.removeProduct(activity, product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                productNotification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                productNotification.failRemoveProduct(error)
                showError(error)
                callback?.onError(error)
            }
        })
    }

    /**
     * Remove a List of Products from Cart
     * @param products list of products ready to be sent to mibevel
     * @param callback
     */
    fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>? = null) {
        showLoading()
        productNotification.beginRemoveProduct()

        // Each pair names the product and sku to remove, and all of them are sent in one request.
        CartManager.removeProducts(activity, products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                productNotification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                productNotification.failRemoveProduct(error)
                showError(error)
                callback?.onError(error)
            }
        })
    }

    /**
     * Update a Product from Cart
     * Config behavior observing getNotification(activity)
     * it can open a Dialog or the Cart Activity
     * @param product
     * @param sku
     * @param quantity
     * @param callback
     */
    fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null) {
        showLoading()
        productNotification.beginUpdateProduct()

        // Update reuses the begin/success/fail update hooks of the notification strategy, not the
        // add hooks.
        CartManager.updateProduct(activity, product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                productNotification.successUpdateProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                productNotification.failUpdateProduct(error)
                showError(error)
                callback?.onError(error)
            }
        })
    }

    /**
     * Building CartBadgeHelper with the menu item and both managers is all this does; the instance
     * is not stored here.
     */
    fun configureNavigationCartIcon(item: MenuItem) {
        CartBadgeHelper(activity, item, CartManager, CartProductManager.getInstance(activity))
    }

    /**
     * Toasts the cart's messages once, then clears them on the cart object and saves it through
     * CartManager, so the cart passed on to the notification and callback carries no messages.
     */
    private fun consumeCartMessages(cart: Cart) {
        // A null list and an empty list both skip the toast and the save.
        if (cart.messages != null && cart.messages.isNotEmpty()) {
            showToast(cart.messages)
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }

    /**
     * These hooks check the activity's type at call time; a missing interface only produces a log
     * line and the cart flow goes on.
     */
    private fun showLoading() {
        when (activity) {
            is LoadingDialogInterface -> activity.showLoadingDialog()
            else -> showRequireImplements(LoadingDialogInterface::class.java)
        }
    }

    private fun dismissLoading() {
        when (activity) {
            is LoadingDialogInterface -> activity.dismissLoadingDialog()
            else -> showRequireImplements(LoadingDialogInterface::class.java)
        }
    }

    private fun showError(error: MibevelError) {
        when (activity) {
            is ErrorHandlerInterface -> activity.showError(error)
            else -> showRequireImplements(ErrorHandlerInterface::class.java)
        }
    }

    private fun showToast(errors: List<MibevelError>) {
        when (activity) {
            is MibevelToastInterface -> activity.showToast(errors)
            else -> showRequireImplements(MibevelToastInterface::class.java)
        }
    }

    /**
     * The log tag is this helper's class name, and the message names the activity class and the
     * interface it lacks.
     */
    private fun <T> showRequireImplements(clazz: Class<T>) {
        Log.e(javaClass.simpleName, "${activity.javaClass.simpleName} does not implements ${clazz.simpleName}")
    }

    /**
     * Resolved on the first access only, so later changes to the store configuration do not affect
     * this helper.
     */
    val productNotification: CartProductNotificationInterface by lazy {
        getNotification(activity)
    }

    companion object {
        /**
         * Return correct instance of Observer
         * @param activity
         * @return instance of Observer
         * */
        fun getNotification(activity: Activity): CartProductNotificationInterface {
            // A registered custom notification module takes precedence over the configuration
            // flags.
            val controller = Controller.getModuleInterface(ModuleName.CUSTOM_CART_PRODUCT_NOTIFICATION)
            // If the controller is null or the created object is not a
            // CartProductNotificationInterface, the lookup falls through to the configuration
            // flags.
            val notification = controller?.createObject("CREATE_CART_PRODUCT_MANAGER", activity)

            if (notification is CartProductNotificationInterface) {
                return notification
            } else if (StoreConfig.getInstance(activity).getConfigurationBoolean(ConfigurationEnum.openCartAndWarrantyAfterAddProductToCart)) {
                return CartProductOpenCartAndExtendedWarranty(activity)
            } else if (StoreConfig.getInstance(activity).getConfigurationBoolean(ConfigurationEnum.openCartAfterAddProductToCart)) {
                return CartProductOpenCart(activity)
            } else {
                return CartProductNotification(activity)
            }
        }
    }
}
