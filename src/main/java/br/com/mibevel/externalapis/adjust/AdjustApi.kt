/*
 * Forwards the app's analytics callbacks to the Adjust SDK as event tokens. Settings come from the
 * StoreConfig entry for AdjustSdkConfiguration, copied through a Gson JSON round trip into a
 * Configuration that holds the app key and a map from Type codes to event tokens. The constructor
 * starts Adjust with that key in the production environment, and initialize and dispose then
 * resume and pause its session. Each send method maps to one Type code and goes through fireEvent,
 * except checkout completion, which also attaches the order id and revenue. The parsed settings
 * sit behind a WeakReference and are re-read from StoreConfig whenever the reference has been
 * cleared.
 */
package br.com.mibevel.externalapis.adjust

import android.content.Context
import android.text.TextUtils

import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.lang.ref.WeakReference

class AdjustApi(context: Context) : ExternalApisInterface() {
    /**
     * Holds the parsed settings only weakly; a missing entry or a failed conversion stores null,
     * and getConfiguration reloads once the reference is empty.
     */
    private var configuration: WeakReference<Configuration?> = WeakReference(StoreConfig.getObjectAny(ConfigurationEnum.AdjustSdkConfiguration)?.let {
        try {

            // Serializing to JSON and back turns whatever object StoreConfig returns, such as a
            // map with "Key" and "events" entries, into a Configuration.
            return@let Gson().fromJson(Gson().toJson(it), Configuration::class.java)
        } catch (ignored: Exception) {
        }

        null
    })

    /**
     * Keeps the application context rather than the caller's, so the object does not hold on to an
     * Activity.
     */
    private val context: Context = context.applicationContext

    init {
        // Construction requires the settings: with no StoreConfig entry or a failed parse, get()
        // returns null and !! throws.
        val configuration = configuration.get()!!

        Adjust.onCreate(AdjustConfig(context, configuration.key, AdjustConfig.ENVIRONMENT_PRODUCTION))
    }

    override fun initialize(context: Context) {
        // Resumes the Adjust session; dispose pairs with it by pausing the session.
        Adjust.onResume()
    }

    override fun dispose(context: Context) {
        Adjust.onPause()
    }

    private fun getConfiguration(): Configuration? {
        // Reuses the cached settings while the weak reference still holds them.
        var configuration = this.configuration.get()

        if (configuration != null) {
            return configuration
        }

        configuration = StoreConfig.getObjectAny(ConfigurationEnum.AdjustSdkConfiguration)?.let {
            try {

                return@let Gson().fromJson(Gson().toJson(it), Configuration::class.java)
            } catch (ignored: Exception) {
            }
            null
        }

        // Caches the reload, again weakly; a null result is stored as well, so the next call tries
        // StoreConfig again.
        this.configuration = WeakReference(configuration)

        return configuration
    }

    /**
     * Sends the token mapped to the given Type code. For example, with events {"1": token},
     * ADD_TO_CART sends that token; no settings, no events map, or an absent or empty token sends
     * nothing.
     */
    fun fireEvent(type: String) {

        val configuration = getConfiguration()

        if (configuration?.events == null) {
            return
        }

        if (TextUtils.isEmpty(configuration.events!![type])) {
            return
        }

        Adjust.trackEvent(AdjustEvent(configuration.events!![type]))
    }

    override fun sendOpenProduct(product: Product) {
        fireEvent(Type.VIEW_ITEM)
    }

    override fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int) {
        fireEvent(Type.ADD_TO_CART)
    }

    override fun sendAddProductToList(product: Product, sku: Sku?) {
        fireEvent(Type.ADD_TO_WISHLIST)
    }

    override fun sendShareProduct(product: Product, share: String) {
        fireEvent(Type.SHARE)
    }

    override fun sendStartCheckout(cart: Cart) {
        fireEvent(Type.BEGIN_CHECKOUT)
    }

    override fun sendSetPaymentMethod(payment: String) {
        fireEvent(Type.ADD_PAYMENT_INFO)
    }

    /**
     * A change of payment method reuses the ADD_PAYMENT_INFO code, so it reports the same event as
     * the first choice.
     */
    override fun sendChangePaymentMethod(newMethod: String) {
        fireEvent(Type.ADD_PAYMENT_INFO)
    }

    override fun sendCheckoutFinished(order: Order) {
        // Repeats fireEvent's checks here because the event needs extra fields set before it is
        // tracked.
        val configuration = getConfiguration()

        if (configuration == null || configuration.events == null) {
            return
        }

        if (TextUtils.isEmpty(configuration.events!![Type.ECOMMERCE_PURCHASE])) {
            return
        }

        val event = AdjustEvent(configuration.events!![Type.ECOMMERCE_PURCHASE])

        event.setOrderId(order.orderId)
        // Revenue is order.total, always tagged with the BRL currency code.
        event.setRevenue(order.total, "BRL")

        Adjust.trackEvent(event)
    }

    override fun sendDoSearch(search: String) {
        fireEvent(Type.SEARCH)
    }

    override fun sendSearchReturn(search: String) {
        fireEvent(Type.VIEW_SEARCH_RESULTS)
    }

    override fun sendLoginWithEmailSuccess(email: String) {
        // All four login methods report the same LOGIN code; the email or pin itself is not sent.
        fireEvent(Type.LOGIN)
    }

    override fun sendLoginWithFacebookSuccess(email: String) {
        fireEvent(Type.LOGIN)
    }

    override fun sendLoginWithPinSuccess(pin: String) {
        fireEvent(Type.LOGIN)
    }

    override fun sendLoginWithGoogleSuccess(email: String) {
        fireEvent(Type.LOGIN)
    }

    override fun sendRegisterSuccess(client: ClientData) {
        fireEvent(Type.SIGN_UP)
    }

    override fun sendCategoryClick(categoryName: String, parentCategoryName: String?) {
        fireEvent(Type.VIEW_CATEGORY)
    }

    override fun sendLogoff() {
        fireEvent(Type.USER_LOGOFF)
    }

    override fun sendRemoveProductFromCart(productName: String) {
        fireEvent(Type.REMOVE_FROM_CART)
    }

    override fun sendOpenZenDeskChat() {
        fireEvent(Type.OPEN_ZENDESK_CHAT)
    }

    // Keys into the configured events map, each mapping to an Adjust event token
    object Type {
        internal const val ADD_PAYMENT_INFO = "0"
        internal const val ADD_TO_CART = "1"
        internal const val ADD_TO_WISHLIST = "2"
        internal const val BEGIN_CHECKOUT = "3"
        internal const val ECOMMERCE_PURCHASE = "4"
        internal const val LOGIN = "5"
        internal const val SEARCH = "6"
        internal const val SHARE = "7"
        internal const val SIGN_UP = "8"
        internal const val VIEW_ITEM = "9"
        internal const val VIEW_SEARCH_RESULTS = "10"
        internal const val VIEW_CATEGORY = "11"
        internal const val USER_LOGOFF = "12"
        internal const val REMOVE_FROM_CART = "13"
        internal const val OPEN_ZENDESK_CHAT = "14"
        internal const val ESKOLARE_CREATE_STUDENT = "15"
        internal const val ESKOLARE_LINK_STUDENT_INSTITUTION = "16"
        internal const val ESKOLARE_ADD_ALL_PRODUCTS_FROM_COLLECTION = "17"
        internal const val ESKOLARE_SHARE_APP = "18"
        internal const val ESKOLARE_SEND_COLLECTION_PHOTO = "19"
    }

    private class Configuration {
        /**
         * The app key is read from the JSON field "Key" with a capital K, while the map is read
         * from lowercase "events".
         */
        @SerializedName("Key")
        internal var key: String? = null

        @SerializedName("events")
        internal var events: Map<String, String>? = null

        companion object {

            /**
             * A String is read as JSON text; any other value is serialized to JSON first and then
             * read back. Unlike the other parsing blocks in this class, exceptions are not caught
             * here.
             */
            internal fun parse(json: Any?): Configuration? {

                val gson = Gson()

                return if (json is String) gson.fromJson(json, Configuration::class.java) else gson.fromJson(gson.toJson(json), Configuration::class.java)
            }
        }
    }

    companion object {
        /**
         * Parses StoreConfig afresh on each read, independent of any instance. True only when
         * parsing succeeds, the key is non-empty and an events map exists; an empty map still
         * counts.
         */
        val isAvailable: Boolean
            get() {
                val configuration = StoreConfig.getObjectAny(ConfigurationEnum.AdjustSdkConfiguration)?.let {
                    try {
                        return@let Gson().fromJson(Gson().toJson(it), Configuration::class.java)
                    } catch (ignored: Exception) {
                    }

                    null
                }

                return configuration != null && !TextUtils.isEmpty(configuration.key) && configuration.events != null
            }
    }

}
