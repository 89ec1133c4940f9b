/*
 * Declares the contract a checkout flow implements: a step count with per-step icon, title,
 * fragment and completion check against a Cart, plus a nested payment contract for titles, icons,
 * card requirements and brand icons.
 */
package br.com.mibevel.base.interfaces

import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.PaymentMethod

interface CheckoutInterface {

    interface CheckoutPaymentInterface {
        fun getTitle(methods: List<PaymentMethod>): CharSequence?

        fun getIcon(methods: List<PaymentMethod>): Drawable?

        fun requireCard(type: Int): Int

        fun getBrandIcon(brand: Int): Drawable
    }

    fun getPaymentInterface(): CheckoutPaymentInterface

    fun totalSteps(): Int

    fun getStepDrawable(step: Int): Drawable

    fun getStepTitle(step: Int): String

    fun getStepFragment(step: Int): Fragment?

    fun isStepComplete(step: Int, cart: Cart): Boolean

    companion object {
        const val CREATE_INSTANCE = "CreateCheckoutInstance"

        /**
         * Default step indices run from 0 to 3, the same index space as the step parameter of the
         * per-step methods.
         */
        const val DEFAULT_STEP_PROFILE = 0
        const val DEFAULT_STEP_ADDRESS = 1
        const val DEFAULT_STEP_PAYMENT = 2
        const val DEFAULT_STEP_RESUME = 3
    }
}
