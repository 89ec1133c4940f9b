/*
 * Collects analytics and tracking back ends into one list and forwards every tracking event to
 * each of them, so a caller reports an event once. Loading the object runs init, which starts the
 * Sentry and Fabric APIs directly. It then adds the Facebook and Firebase controllers' APIs and
 * any API supplied by the listed modules through the shared Controller, each only when its
 * controller reports itself enabled. The list is the only state the event methods share: each
 * override walks it in registration order and passes its arguments on unchanged.
 * initialize(context) must run after the list is filled, and again after reInit, because it only
 * reaches APIs present at that moment.
 */
package br.com.mibevel.externalapis

import android.content.Context

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.apis.FabricApi
import br.com.mibevel.externalapis.apis.SentryApi
import br.com.mibevel.externalapis.controller.FacebookEventController
import br.com.mibevel.externalapis.controller.FirebaseAnalyticsController
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Being a Kotlin object, it is created once, on first access, and the init block below runs at
 * that point.
 */
object ExternalApis : ExternalApisInterface() {

    /**
     * Holds the APIs in the order they were added: Facebook, then Firebase, then modules in the
     * order of modules, then any injected ones. For example, with Facebook enabled, Firebase
     * disabled and only the Flurry and Dito modules returning enabled controllers, it holds three
     * entries, and every event reaches them in that order. It is public and mutable, so outside
     * code can also add or remove entries.
     */
    val apis: MutableList<ExternalApisInterface> = mutableListOf()
    /**
     * Modules asked for extra APIs, both by init and by requirePermissions; a module with no
     * interface registered in Controller is skipped.
     */
    private val modules = arrayListOf(
            ModuleName.EXTERNAL_API_APPSFLYER,
            ModuleName.EXTERNAL_API_FLURRY,
            ModuleName.EXTERNAL_API_SERASA,
            ModuleName.EXTERNAL_API_ADJUST,
            ModuleName.EXTERNAL_API_DITO
    )

    /**
     * This block sits after both property initializers because Kotlin runs them in declaration
     * order; if it came before them, init would see apis and modules not yet assigned.
     */
    init {
        init()
    }

    /**
     * Sentry and Fabric are started here but never added to apis, so they receive none of the
     * forwarded events, and reInit starts them again.
     */
    private fun init() {
        // default apis
        SentryApi.initialize()
        FabricApi.initialize()

        // apis pre definidas
        with(FacebookEventController()) {
            // A disabled controller contributes nothing, because create is only called when
            // isEnabled returns true.
            if (isEnabled()) {
                apis += create()
            }
        }
        with(FirebaseAnalyticsController()) {
            if (isEnabled()) {
                apis += create()
            }
        }

        // apis vindos de algum mótulo
        modules.forEach { initFromModule(it) }
    }

    /**
     * Asks the module's interface to build a controller under the action name
     * "CreateExternalApisController". If the module is not registered, or the object returned is
     * not an ExternalApisController, the safe cast yields null and nothing is added, without
     * error.
     */
    private fun initFromModule(module: ModuleName) {
        (Controller.getModuleInterface(module)?.createObject(
                "CreateExternalApisController"
        ) as? ExternalApisController)?.apply {
            if (isEnabled()) {
                apis += create()
            }
        }
    }

    /**
     * Same lookup as initFromModule, but it returns the controller's permissions instead of adding
     * its API; a missing, unmatched or disabled controller gives an empty list.
     */
    private fun requirePermissionsFromModule(module: ModuleName): List<String> {
        return (Controller.getModuleInterface(module)?.createObject(
                "CreateExternalApisController"
        ) as? ExternalApisController)?.let {
            if (it.isEnabled()) {
                it.requirePermissions()
            } else {
                listOf()
            }
        } ?: listOf()
    }

    /**
     * Appends after all built-in and module APIs, so the injected API is called last. It is not
     * initialized here, and reInit drops it.
     */
    fun injectApi(api: ExternalApisInterface) {
        apis += api
    }

    /**
     * Clears the list before rebuilding it, so running init again does not add the same
     * controllers twice. The rebuilt APIs have not received initialize(context) yet.
     */
    fun reInit() {
        apis.clear()
        init()
    }

    /**
     * Gathers permission names from Facebook, Firebase and every listed module into one list;
     * duplicates across sources are kept as they are.
     */
    fun requirePermissions(): List<String> {
        val permissions = mutableListOf<String>()

        // Unlike the module controllers, these two are queried here without an isEnabled check.
        with(FacebookEventController()) {
            permissions.addAll(requirePermissions())
        }
        with(FirebaseAnalyticsController()) {
            permissions.addAll(requirePermissions())
        }

        modules.forEach {
            permissions.addAll(requirePermissionsFromModule(it))
        }

        return permissions
    }

    /**
     * Passes the same context to each API currently in the list; an API added later through
     * injectApi or reInit does not get this call.
     */
    override fun initialize(context: Context) {
        apis.forEach {
            it.initialize(context)
        }
    }

    /**
     * Calls dispose on every API but does not empty the list, so events sent afterwards still go
     * to the same APIs.
     */
    override fun dispose(context: Context) {
        apis.forEach {
            it.dispose(context)
        }
    }

    /**
     * Like every send method below, this one calls the APIs one after another on the caller's
     * thread. If one throws, the loop stops and the remaining APIs miss the event.
     */
    override fun sendScreen(activity: android.app.Activity, screenName: String) {
        apis.forEach {
            it.sendScreen(activity, screenName)
        }
    }

    override fun sendClickBanner(name: String) {
        apis.forEach {
            it.sendClickBanner(name)
        }
    }

    override fun sendCategoryClick(categoryName: String, parentCategoryName: String?) {
        apis.forEach {
            it.sendCategoryClick(categoryName, parentCategoryName)
        }
    }

    override fun sendOpenProduct(product: Product) {
        apis.forEach {
            it.sendOpenProduct(product)
        }
    }

    override fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int) {
        apis.forEach {
            it.sendAddProductToCart(product, sku, quantity)
        }
    }

    /**
     * The sku may be null here and is forwarded as null, unlike sendAddProductToCart, which
     * requires one.
     */
    override fun sendAddProductToList(product: Product, sku: Sku?) {
        apis.forEach {
            it.sendAddProductToList(product, sku)
        }
    }

    override fun sendAddProductToFavorite(product: Product, sku: Sku?) {
        apis.forEach {
            it.sendAddProductToFavorite(product, sku)
        }
    }

    override fun sendShareProduct(product: Product, share: String) {
        apis.forEach {
            it.sendShareProduct(product, share)
        }
    }

    override fun sendShowCategoryList() {
        apis.forEach {
            it.sendShowCategoryList()
        }
    }

    override fun sendCleanCart() {
        apis.forEach {
            it.sendCleanCart()
        }
    }

    /**
     * The product is identified by name here, while sendRemoveProductsFromCart below carries only
     * a count as a Long.
     */
    override fun sendRemoveProductFromCart(productName: String) {
        apis.forEach {
            it.sendRemoveProductFromCart(productName)
        }
    }

    override fun sendRemoveProductsFromCart(quantity: Long) {
        apis.forEach {
            it.sendRemoveProductsFromCart(quantity)
        }
    }

    override fun sendIncreaseProductQuantity(productName: String, quantity: Long) {
        apis.forEach {
            it.sendIncreaseProductQuantity(productName, quantity)
        }
    }

    override fun sendDecreaseProductQuantity(productName: String, quantity: Long) {
        apis.forEach {
            it.sendDecreaseProductQuantity(productName, quantity)
        }
    }

    override fun sendStartCheckout(cart: Cart) {
        apis.forEach {
            it.sendStartCheckout(cart)
        }
    }

    /**
     * cep is passed on as the raw string received; no formatting or check is done here.
     */
    override fun sendCalculateFreightInCheckout(cep: String) {
        apis.forEach {
            it.sendCalculateFreightInCheckout(cep)
        }
    }

    override fun sendAddCoupon(coupon: String) {
        apis.forEach {
            it.sendAddCoupon(coupon)
        }
    }

    override fun sendInsertExtendedWarranty(warranty: String) {
        apis.forEach {
            it.sendInsertExtendedWarranty(warranty)
        }
    }

    override fun sendInsertPackageForGift(packageName: String) {
        apis.forEach {
            it.sendInsertPackageForGift(packageName)
        }
    }

    override fun sendInsertGift(giftName: String) {
        apis.forEach {
            it.sendInsertGift(giftName)
        }
    }

    override fun sendAutocompleteClickForEmail(email: String) {
        apis.forEach {
            it.sendAutocompleteClickForEmail(email)
        }
    }

    override fun sendAddClient(client: ClientData) {
        apis.forEach {
            it.sendAddClient(client)
        }
    }

    override fun sendAddAddress() {
        apis.forEach {
            it.sendAddAddress()
        }
    }

    override fun sendChangeAddress() {
        apis.forEach {
            it.sendChangeAddress()
        }
    }

    override fun sendEditAddress() {
        apis.forEach {
            it.sendEditAddress()
        }
    }

    override fun sendAddGiftCard() {
        apis.forEach {
            it.sendAddGiftCard()
        }
    }

    override fun sendRemoveGiftCard() {
        apis.forEach {
            it.sendRemoveGiftCard()
        }
    }

    override fun sendChangeCheckoutStep(stepName: String) {
        apis.forEach {
            it.sendChangeCheckoutStep(stepName)
        }
    }

    override fun sendSetPaymentMethod(payment: String) {
        apis.forEach {
            it.sendSetPaymentMethod(payment)
        }
    }

    override fun sendChangeFreightType(newType: String) {
        apis.forEach {
            it.sendChangeFreightType(newType)
        }
    }

    override fun sendChangeFreightDate(newDate: String) {
        apis.forEach {
            it.sendChangeFreightDate(newDate)
        }
    }

    override fun sendChangeFreightHour(newHour: String) {
        apis.forEach {
            it.sendChangeFreightHour(newHour)
        }
    }

    override fun sendChangePaymentMethod(newMethod: String) {
        apis.forEach {
            it.sendChangePaymentMethod(newMethod)
        }
    }

    override fun sendClickEditAddressInCheckoutResume() {
        apis.forEach {
            it.sendClickEditAddressInCheckoutResume()
        }
    }

    override fun sendClickEditPaymentInCheckoutResume() {
        apis.forEach {
            it.sendClickEditPaymentInCheckoutResume()
        }
    }

    /**
     * Each API receives the same Order reference in turn, so a change one API makes to a mutable
     * order would be seen by the next.
     */
    override fun sendCheckoutFinished(order: Order) {
        apis.forEach {
            it.sendCheckoutFinished(order)
        }
    }

    override fun sendLoginWithFacebook() {
        apis.forEach {
            it.sendLoginWithFacebook()
        }
    }

    override fun sendLoginWithPIN() {
        apis.forEach {
            it.sendLoginWithPIN()
        }
    }

    override fun sendLoginWithEmail() {
        apis.forEach {
            it.sendLoginWithEmail()
        }
    }

    override fun sendRecoverPassword() {
        apis.forEach {
            it.sendRecoverPassword()
        }
    }

    override fun sendCreateAccount() {
        apis.forEach {
            it.sendCreateAccount()
        }
    }

    override fun sendMenuClick(itemName: String) {
        apis.forEach {
            it.sendMenuClick(itemName)
        }
    }

    override fun sendCopyBankSlipOfOrder() {
        apis.forEach {
            it.sendCopyBankSlipOfOrder()
        }
    }

    override fun sendPayOrderInApp() {
        apis.forEach {
            it.sendPayOrderInApp()
        }
    }

    override fun sendFollowOrder() {
        apis.forEach {
            it.sendFollowOrder()
        }
    }

    override fun sendAppEvaluateNow() {
        apis.forEach {
            it.sendAppEvaluateNow()
        }
    }

    override fun sendAppEvaluateInFuture() {
        apis.forEach {
            it.sendAppEvaluateInFuture()
        }
    }

    override fun sendInstallApp() {
        apis.forEach {
            it.sendInstallApp()
        }
    }

    override fun sendOpenApp() {
        apis.forEach {
            it.sendOpenApp()
        }
    }

    override fun sendDoSearch(search: String) {
        apis.forEach {
            it.sendDoSearch(search)
        }
    }

    override fun sendSearchReturn(search: String) {
        apis.forEach {
            it.sendSearchReturn(search)
        }
    }

    override fun sendLoginWithEmailSuccess(email: String) {
        apis.forEach {
            it.sendLoginWithEmailSuccess(email)
        }
    }

    override fun sendLoginWithFacebookSuccess(email: String) {
        apis.forEach {
            it.sendLoginWithFacebookSuccess(email)
        }
    }

    override fun sendLoginWithPinSuccess(email: String) {
        apis.forEach {
            it.sendLoginWithPinSuccess(email)
        }
    }

    override fun sendLoginWithGoogleSuccess(email: String) {
        apis.forEach {
            it.sendLoginWithGoogleSuccess(email)
        }
    }

    override fun sendRegisterSuccess(client: ClientData) {
        apis.forEach {
            it.sendRegisterSuccess(client)
        }
    }

    /**
     * All four strings are forwarded in the same positional order, so swapping firstName and
     * lastName at a call site would go unnoticed here.
     */
    override fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {
        apis.forEach {
            it.sendConfirmRegisterClientResult(email, firstName, lastName, result)
        }
    }

    override fun sendRecoverPasswordResult(email: String, result: String) {
        apis.forEach {
            it.sendRecoverPasswordResult(email, result)
        }
    }

    /**
     * The activity is passed through without reading anything from it here.
     */
    override fun sendDeepLinkOpen(activity: android.app.Activity) {
        apis.forEach {
            it.sendDeepLinkOpen(activity)
        }
    }

    override fun sendStartCart(cart: Cart) {
        apis.forEach {
            it.sendStartCart(cart)
        }
    }

    /**
     * Sends the logoff event but keeps every API in the list, so events after logoff keep reaching
     * the same APIs.
     */
    override fun sendLogoff() {
        apis.forEach {
            it.sendLogoff()
        }
    }

    override fun sendOpenZenDeskChat() {
        apis.forEach {
            it.sendOpenZenDeskChat()
        }
    }

    /**
     * Closes the set of forwarders. A new event added to ExternalApisInterface needs a matching
     * override here to reach the APIs in the list.
     */
    override fun sendOpenZenDeskSupport() {
        apis.forEach {
            it.sendOpenZenDeskSupport()
        }
    }
}
