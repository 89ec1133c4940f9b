/*
 * Runs a four-step checkout (indexes 0 to 3) by mapping each step index to a drawable, a title, a
 * fragment and a completion check, and it also supplies icons, titles and card counts for payment
 * methods. The same index must mean the same step in every step method, and totalSteps has to
 * agree with how many indexes they handle. The completion checks read the Cart, the StoreConfig
 * singleton and the CardController singleton. The payment and resume fragments are given this
 * controller, which serves as their payment interface.
 */
package br.com.mibevel.base.checkout

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import br.com.mibevel.base.R
import br.com.mibevel.base.fragment.CheckoutAddressFragment
import br.com.mibevel.base.fragment.CheckoutPaymentFragment
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.base.fragment.profile.CheckoutProfileFragment
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.service.singleton.StoreConfig

/**
 * The class is open, so subclasses can replace any of the isXComplete checks while keeping the
 * step mapping.
 */
open class CheckoutController(val context: Context) : CheckoutInterface, CheckoutInterface.CheckoutPaymentInterface {

    // Steps: 0 = profile, 1 = address, 2 = payment, 3 = resume
    override fun getStepDrawable(step: Int): Drawable {
        // Any index outside 0 to 3 gets the product_not_found drawable, and the !! throws if the
        // resource can't be loaded.
        return when (step) {
            0 -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_profile_state)!!
            1 -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_address_state)!!
            2 -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_payment_state)!!
            3 -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_resume_state)!!
            else -> ContextCompat.getDrawable(context, R.drawable.product_not_found)!!
        }
    }

    override fun getStepTitle(step: Int): String {
        // An out-of-range step gets the empty string resource rather than null.
        return when (step) {
            0 -> context.getString(R.string.action_checkout_profile)!!
            1 -> context.getString(R.string.action_checkout_address)!!
            2 -> context.getString(R.string.action_checkout_payment)!!
            3 -> context.getString(R.string.action_checkout_resume)!!
            else -> context.getString(R.string.empty)!!
        }
    }

    override fun getStepFragment(step: Int): Fragment? {

        // This returns null outside 0 to 3, so callers must handle a missing fragment; only the
        // payment and resume fragments receive this controller.
        return when (step) {
            0 -> CheckoutProfileFragment.newInstance()
            1 -> CheckoutAddressFragment.newInstance()
            2 -> CheckoutPaymentFragment.newInstance(this)
            3 -> CheckoutResumeFragment.newInstance(this)
            else -> null
        }
    }

    override fun isStepComplete(step: Int, cart: Cart): Boolean {
        // An unknown step always counts as incomplete.
        return when (step) {
            0 -> isProfileComplete(cart)
            1 -> isAddressComplete(cart)
            2 -> isPaymentComplete(cart)
            3 -> isResumeComplete(cart)
            else -> false
        }
    }

    override fun totalSteps(): Int {
        // If this rises without new cases above, the extra steps get the placeholder drawable, an
        // empty title, a null fragment and never complete.
        return 4
    }

    override fun getPaymentInterface(): CheckoutInterface.CheckoutPaymentInterface {
        // This works because the class implements CheckoutPaymentInterface itself.
        return this
    }

    open fun isProfileComplete(cart: Cart): Boolean {
        // This starts true, so a document is required only when the store's hasDocument flag is
        // on.
        var hasDoc = true
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasDocument)) {
            if (cart.client == null || TextUtils.isEmpty(cart.client.document)) {
                hasDoc = false
            }
        }

        // For example, with the flag off, a client with a first name, last name and phone but no
        // document passes.
        return cart.client != null && hasDoc && !TextUtils.isEmpty(cart.client.firstName) && !TextUtils.isEmpty(cart.client.lastName) && !TextUtils.isEmpty(cart.client.phone)
    }

    open fun isAddressComplete(cart: Cart): Boolean {
        if (cart.shipping == null) {
            return false
        }

        // Each listed field is checked only for null, so an empty street or postal code still
        // passes.
        if (cart.shipping.selectedAddress == null || cart.shipping.selectedAddress!!.state == null
                || cart.shipping.selectedAddress!!.city == null || cart.shipping.selectedAddress!!.postalCode == null
                || cart.shipping.selectedAddress!!.number == null || cart.shipping.selectedAddress!!.street == null) {
            return false
        }

        // A seller is pending when it has no freight, or offers delivery windows but none is selected
        var hasFreightWindow = false
        for (seller in ContainerDeliveryFieldsHelper.getSellers(cart)) {
            // For example, a freight that offers two windows with selectedDeliveryWindows null
            // marks the seller as pending and stops the scan; an empty seller list passes.
            if (seller.selectedFreight == null || (seller.selectedFreight.availableDeliveryWindows != null && seller.selectedFreight.availableDeliveryWindows.size > 0 && seller.selectedFreight.selectedDeliveryWindows == null)) {
                hasFreightWindow = true
                break
            }
        }

        return !hasFreightWindow
    }

    open fun isPaymentComplete(cart: Cart): Boolean {

        // A gift card alone completes payment when its balance covers the total, before any
        // selected method is looked at. For example, balance 100 against total 80 returns true,
        // and a null balance counts as 0.
        if (cart.payment != null && cart.payment.giftCards != null && cart.payment.giftCards != null && cart.payment.giftCards!!.isNotEmpty() && cart.payment.giftCards!![0] != null) {
            if ((cart.payment.giftCards?.get(0)?.balance ?: 0f) >= cart.total) {
                return true
            }
        }

        // Without that gift-card cover, at least one selected method is required.
        if (cart.payment == null || cart.payment.selectedPaymentMethods == null || cart.payment.selectedPaymentMethods!!.isEmpty()) {
            return false
        }

        // Type 2 is a credit card payment, which needs a card number
        if (cart.payment.selectedPaymentMethods!![0]?.type == 2) {
            // The card data is read from the CardController singleton, not from the cart, and only
            // the first selected method's type is checked.
            val obj = CardController.getInstance()
            if (obj.creditCard1 == null || TextUtils.isEmpty(obj.creditCard1!!.cardNumber)) {
                return false
            }
        }

        // A selected method of any type other than 2 counts as complete.
        return true
    }

    open fun isResumeComplete(cart: Cart): Boolean {
        // The resume step never reports complete unless a subclass overrides this.
        return false
    }


    override fun getIcon(methods: List<PaymentMethod>): Drawable? {

        // Only the first method's type picks the icon, so mixed lists show the icon of the first
        // method.
        if (methods.isEmpty()) {
            return null
        }

        // Unlisted types return null here, unlike getBrandIcon, which falls back to a placeholder.
        return when (methods[0].type) {
            -2 -> ContextCompat.getDrawable(context, R.drawable.ic_special_gift_card_provider)
            2 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_gray)
            4 -> ContextCompat.getDrawable(context, R.drawable.ic_bank_slip_gray)
            11 -> ContextCompat.getDrawable(context, R.drawable.ic_bank_deposit)
            6 -> ContextCompat.getDrawable(context, R.drawable.icon_mercadopago)
            7 -> ContextCompat.getDrawable(context, R.drawable.ic_payment_brazilian_lottery)
            10 -> ContextCompat.getDrawable(context, R.drawable.icon_casa)
            17 -> ContextCompat.getDrawable(context, R.drawable.ic_payment_paypal)
            -1 -> ContextCompat.getDrawable(context, R.drawable.ic_two_credit_card_gray)
            else -> null
        }
    }

    override fun getBrandIcon(brand: Int): Drawable {
        // Brands 8 and 9 share one icon, as do 3 and 4; any other brand gets place_cartao.
        return when (brand) {
            5 -> ContextCompat.getDrawable(context, R.drawable.amex)!!
            6 -> ContextCompat.getDrawable(context, R.drawable.diners)!!
            7 -> ContextCompat.getDrawable(context, R.drawable.elo)!!
            8 -> ContextCompat.getDrawable(context, R.drawable.hipercard)!!
            9 -> ContextCompat.getDrawable(context, R.drawable.hipercard)!!
            2 -> ContextCompat.getDrawable(context, R.drawable.mastercard)!!
            3 -> ContextCompat.getDrawable(context, R.drawable.visa)!!
            4 -> ContextCompat.getDrawable(context, R.drawable.visa)!!
            20 -> ContextCompat.getDrawable(context, R.drawable.icon_dinheiro)!!
            19 -> ContextCompat.getDrawable(context, R.drawable.icon_vale_alimentacao)!!
            18 -> ContextCompat.getDrawable(context, R.drawable.icon_maquina_cartao)!!
            else -> ContextCompat.getDrawable(context, R.drawable.place_cartao)!!
        }
    }

    override fun getTitle(methods: List<PaymentMethod>): CharSequence? {

        if (methods.isEmpty()) {
            return null
        }

        // A single method with a non-empty name shows that name. With more than one method the
        // name is ignored and the first method's type picks a label.
        if (methods.size == 1 && methods[0].name != null && methods[0].name.isNotEmpty()) {
            return methods[0].name
        }

        return when (methods[0].type) {
            11 -> context.resources.getString(R.string.label_payment_type_bank_deposit)
            4 -> context.resources.getString(R.string.label_payment_type_credit_bank_invoice)
            2 -> context.resources.getString(R.string.label_payment_type_credit_card)
            // For example, two methods whose first has type 10 get the home label, while a single
            // type-10 method with no name gets the store label.
            10 -> if (methods.size > 1) context.resources.getString(R.string.label_payment_type_home) else context.resources.getString(R.string.label_payment_type_store)
            -1 -> context.resources.getString(R.string.label_payment_type_two_credit_card)
            6 -> context.resources.getString(R.string.label_payment_type_mercadopago)
            -2 -> context.getString(R.string.label_payment_type_gift_card_provider)
            else -> null
        }
    }

    // Number of cards the payment type needs
    override fun requireCard(type: Int): Int {

        // Type -1 needs two cards and type 2 needs one, matching the two-card and credit-card
        // cases in getIcon and getTitle; every other type needs none.
        return when (type) {
            -1 -> 2
            2 -> 1
            else -> 0
        }
    }


}
