package br.com.mibevel.externalapis.interfaces

import android.app.Activity
import android.content.Context
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Events to track on analytics, CRM and other tools that uses
 * information about user.
 */
open class ExternalApisInterface {
    /*
     ##########################################################
     # Initializers
     ##########################################################
     */
    /**
     * Initialize the external apis
     */
    open fun initialize(context: Context) {}

    /**
     * Call this when the class needs to be dispose.
     * Usually no ones needs to call this method by
     * themselves.
     */
    open fun dispose(context: Context) {}

    /*
     ##########################################################
     # Session Actions
     ##########################################################
     */
    /**
     * Use when user open the app
     */
    open fun sendOpenApp() {}

    /**
     * Use when user installs the app
     */
    open fun sendInstallApp() {}

    /**
     * Use when user wants to evaluate the app immediately
     */
    open fun sendAppEvaluateNow() {}

    /**
     * Use when user wants to evaluate the app in the future
     */
    open fun sendAppEvaluateInFuture() {}

    /**
     * Use when user wants to create an account
     */
    open fun sendCreateAccount() {}

    /**
     * Use when user wants to log off
     */
    open fun sendLogoff() {}

    /**
     * Use when finds out that can have a special action
     * when app open by deep link
     */
    open fun sendDeepLinkOpen(activity: Activity) {}

    /**
     * Use to track the screens opened by the user
     */
    open fun sendScreen(activity: Activity, screenName: String) {}

    /**
     * Use this to send the user data
     * when register success, login with
     * facebook, google or when completes
     * the register
     */
    open fun sendRegisterSuccess(client: ClientData) {}

    /**
     * Use when user chooses to log in with email
     */
    open fun sendLoginWithEmail() {}

    /**
     * Use when user login correctly using email and password
     */
    open fun sendLoginWithEmailSuccess(email: String) {}

    /**
     * Use when user press a button to log in with facebook
     */
    open fun sendLoginWithFacebook() {}

    /**
     * Use when user logged using facebook information
     */
    open fun sendLoginWithFacebookSuccess(email: String) {}

    /**
     * Use when user logged using google information
     */
    open fun sendLoginWithGoogleSuccess(email: String) {}

    /**
     * Use when user wants to log in with (if there is one)
     * a PIN (password short 4 digits)
     */
    open fun sendLoginWithPIN() {}

    /**
     * Use when user logged using PIN information
     */
    open fun sendLoginWithPinSuccess(email: String) {}

    /**
     * Use when user wants to recover his password
     */
    open fun sendRecoverPassword() {}

    /**
     * Use when the password recovery returns a result
     */
    open fun sendRecoverPasswordResult(email: String, result: String) {}

    /**
     * Use when the user types the email into the field,
     * but does not click SIGN IN
     */
    open fun sendAutocompleteClickForEmail(email: String) {}

    /*
     ##########################################################
     # Base Navigation Actions
     ##########################################################
     */

    /**
     * Use when the user do any search
     * using the search field inside the Search
     * dialog
     */
    open fun sendSearchReturn(search: String) {}

    /**
     * Use when the user tries to search
     * using the search field inside the Search
     * dialog
     */
    open fun sendDoSearch(search: String) {}

    /**
     * Use when the user clicks on a banner
     */
    open fun sendClickBanner(name: String) {}

    /**
     * Use when the user selects a category
     * at the category dialog, independent from
     * the current menu (header or menu)
     */
    @JvmOverloads
    open fun sendCategoryClick(categoryName: String, parentCategoryName: String? = null) {}

    /**
     * Use when user clicks categories in header items
     * or in menu items opened.
     */
    open fun sendMenuClick(itemName: String) {}

    /**
     * Use when user opens a product
     */
    open fun sendOpenProduct(product: Product) {}

    /**
     * Use when user adds a product to favorites
     * independently from where the user found the product
     */
    open fun sendAddProductToFavorite(product: Product, sku: Sku?) {}

    /**
     * Use when user adds a product to a list
     */
    open fun sendAddProductToList(product: Product, sku: Sku?) {}

    /**
     * Use when user shares a product
     * independently from where the user found the product
     */
    open fun sendShareProduct(product: Product, share: String) {}

    /**
     * Use when user opens the category list
     */
    open fun sendShowCategoryList() {}

    /**
     * Use when user opens the zen desk support
     */
    open fun sendOpenZenDeskSupport() {}

    /**
     * Use when user opens the zen desk chat
     */
    open fun sendOpenZenDeskChat() {}

    /*
     ##########################################################
     # Shopping Cart Actions
     ##########################################################
     */

    /**
     * When user adds a product to cart
     */
    open fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int) {}

    /**
     * Use when the user increase product quantity
     * inside the cart page
     */
    open fun sendIncreaseProductQuantity(productName: String, quantity: Long) {}

    /**
     * Use when the user decrease product quantity
     * inside the cart page
     */
    open fun sendDecreaseProductQuantity(productName: String, quantity: Long) {}

    /**
     * Use when the user removes a product
     * from the cart
     */
    open fun sendRemoveProductFromCart(productName: String) {}

    /**
     * Use when the user removes all products
     * from the cart at once
     */
    open fun sendRemoveProductsFromCart(quantity: Long) {}

    /**
     * Use when user types a new coupon
     */
    open fun sendAddCoupon(coupon: String) {}

    /**
     * Use when user cleans the cart
     */
    open fun sendCleanCart() {}

    /**
     * Use when user opens the cart page
     */
    open fun sendStartCart(cart: Cart) {}

    /*
     ##########################################################
     # Checkout Actions
     ##########################################################
     */

    /**
     * Use when user starts an checkout flow,
     * after clicks on "Finish Order"
     */
    open fun sendStartCheckout(cart: Cart) {}

    /**
     * Use when the checkout finishes
     */
    open fun sendCheckoutFinished(order: Order) {}

    /**
     * Use when the user changes the checkout step
     */
    open fun sendChangeCheckoutStep(stepName: String) {}

    /**
     * Use when we need to register someone
     */
    open fun sendAddClient(client: ClientData) {}

    /**
     * Use when we need to edit an address
     */
    open fun sendEditAddress() {}

    /**
     * Use when we need to calculate freight
     */
    open fun sendCalculateFreightInCheckout(cep: String) {}

    /**
     * Use when the user clicks the button edit address in
     * the checkout resume.
     */
    open fun sendClickEditAddressInCheckoutResume() {}

    /**
     * Use when the user adds an manual address.
     * If the user selects an address listed at "My account",
     * do not send this event.
     */
    open fun sendAddAddress() {}

    /**
     * Use when the user changes the address.
     * This would be use to do it without manually
     * fill all the data.
     */
    open fun sendChangeAddress() {}

    /**
     * Use when the user selects and apply a gift card
     */
    open fun sendAddGiftCard() {}

    /**
     * Use when the user selects to remove a gift card
     */
    open fun sendRemoveGiftCard() {}

    /**
     * Use when the user selects a shipping modality.
     * Ex.: Normal, Express, Click retirada
     */
    open fun sendChangeFreightType(newType: String) {}

    /**
     * Use when the user changes the freight date
     */
    open fun sendChangeFreightDate(newDate: String) {}

    /**
     * Use when the user changes the freight hour
     */
    open fun sendChangeFreightHour(newHour: String) {}

    /**
     * Use when the user clicks the button edit payment in
     * the checkout resume.
     */
    open fun sendClickEditPaymentInCheckoutResume() {}

    /**
     * Use when the user selects a payment method.
     * Ex.: CC, MBWay, 2nd Billet
     */
    open fun sendChangePaymentMethod(newMethod: String) {}

    /**
     * Use when the user adds an extended warranty.
     * It should be used even when it doesn't exist, as:
     * For free, For something, Dont want it.
     */
    open fun sendInsertExtendedWarranty(warranty: String) {}

    /**
     * Use when the user inserts a gift
     */
    open fun sendInsertGift(giftName: String) {}

    /**
     * Use when the user selects and use gift package.
     * Ex.: Small, big
     */
    open fun sendInsertPackageForGift(packageName: String) {}

    /**
     * Use when the user sets a payment method.
     * Ex.: Black credit card, Bank slip
     */
    open fun sendSetPaymentMethod(payment: String) {}

    /**
     * Use when the user finishes an order, pressing
     * "finish order"
     */
    open fun sendPayOrderInApp() {}

    /*
     ##########################################################
     # Orders Actions
     ##########################################################
     */
    /**
     * Use when the user click on the follow shipment option
     * in my orders list or in checkout resume page, for example.
     */
    open fun sendFollowOrder() {}

    /**
     * Use when an user copies the a bankslip payment
     * into the clipboard.
     */
    open fun sendCopyBankSlipOfOrder() {}

    /*
     ##########################################################
     # Registration Confirmation
     ##########################################################
     */

    /**
     * Use when the user verifies if the register
     * confirmation e-mail is already confirmed.
     */
    open fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {}
}
