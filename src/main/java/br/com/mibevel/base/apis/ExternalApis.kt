package br.com.mibevel.base.apis

import android.app.Activity
import android.content.Context

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

import br.com.mibevel.externalapis.ExternalApis as Apis

/**
 * The screens' door to the external apis: every call is forwarded to
 * br.com.mibevel.externalapis.ExternalApis.
 */
object ExternalApis {

    @JvmStatic
    fun getInstance(): ExternalApis = this

    fun initialize(context: Context) = Apis.initialize(context)
    fun dispose(context: Context) = Apis.dispose(context)
    fun sendOpenApp() = Apis.sendOpenApp()
    fun sendAppEvaluateNow() = Apis.sendAppEvaluateNow()
    fun sendAppEvaluateInFuture() = Apis.sendAppEvaluateInFuture()
    fun sendCreateAccount() = Apis.sendCreateAccount()
    fun sendDeepLinkOpen(activity: Activity) = Apis.sendDeepLinkOpen(activity)
    fun sendScreen(activity: Activity, screenName: String) = Apis.sendScreen(activity, screenName)
    fun sendRegisterSuccess(client: ClientData) = Apis.sendRegisterSuccess(client)
    fun sendLoginWithEmail() = Apis.sendLoginWithEmail()
    fun sendLoginWithEmailSuccess(email: String) = Apis.sendLoginWithEmailSuccess(email)
    fun sendLoginWithFacebook() = Apis.sendLoginWithFacebook()
    fun sendLoginWithFacebookSuccess(email: String) = Apis.sendLoginWithFacebookSuccess(email)
    fun sendLoginWithGoogleSuccess(email: String) = Apis.sendLoginWithGoogleSuccess(email)
    fun sendLoginWithPIN() = Apis.sendLoginWithPIN()
    fun sendLoginWithPinSuccess(email: String) = Apis.sendLoginWithPinSuccess(email)
    fun sendRecoverPassword() = Apis.sendRecoverPassword()
    fun sendClickBanner(name: String) = Apis.sendClickBanner(name)
    fun sendOpenProduct(product: Product) = Apis.sendOpenProduct(product)
    fun sendAddProductToList(product: Product, sku: Sku?) = Apis.sendAddProductToList(product, sku)
    fun sendShareProduct(product: Product, share: String) = Apis.sendShareProduct(product, share)
    fun sendIncreaseProductQuantity(productName: String, quantity: Long) = Apis.sendIncreaseProductQuantity(productName, quantity)
    fun sendDecreaseProductQuantity(productName: String, quantity: Long) = Apis.sendDecreaseProductQuantity(productName, quantity)
    fun sendCheckoutFinished(order: Order) = Apis.sendCheckoutFinished(order)
    fun sendChangeCheckoutStep(stepName: String) = Apis.sendChangeCheckoutStep(stepName)
    fun sendAddClient(client: ClientData) = Apis.sendAddClient(client)
    fun sendEditAddress() = Apis.sendEditAddress()
    fun sendAddAddress() = Apis.sendAddAddress()
    fun sendChangeAddress() = Apis.sendChangeAddress()
    fun sendAddGiftCard() = Apis.sendAddGiftCard()
    fun sendRemoveGiftCard() = Apis.sendRemoveGiftCard()
    fun sendChangeFreightDate(newDate: String) = Apis.sendChangeFreightDate(newDate)
    fun sendChangeFreightHour(newHour: String) = Apis.sendChangeFreightHour(newHour)
    fun sendChangePaymentMethod(newMethod: String) = Apis.sendChangePaymentMethod(newMethod)
    fun sendInsertGift(giftName: String) = Apis.sendInsertGift(giftName)
    fun sendInsertPackageForGift(packageName: String) = Apis.sendInsertPackageForGift(packageName)
    fun sendSetPaymentMethod(payment: String) = Apis.sendSetPaymentMethod(payment)
    fun sendPayOrderInApp() = Apis.sendPayOrderInApp()
    fun sendClickEditAddressInCheckoutResume() = Apis.sendClickEditAddressInCheckoutResume()
    fun sendFollowOrder() = Apis.sendFollowOrder()
    fun sendCopyBankSlipOfOrder() = Apis.sendCopyBankSlipOfOrder()
}
