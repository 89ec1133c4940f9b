/*
 * Finds the gift tied to a cart's coupon. The first rate or benefit whose parameters map the
 * coupon key to the coupon's code gives an id, and the gift with that id is returned.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift

object CartCouponHelper {
    private const val COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS = "couponCode@Marketing"

    @JvmStatic fun getGiftByCoupon(cart: Cart?): Gift? {
        if (cart == null) {
            return null
        }

        val coupon = cart.coupon?.code

        if (coupon.isNullOrEmpty()) {
            return null
        }

        // Returns null when no rate or benefit matches, just as for a missing cart or a blank
        // coupon code.
        val benefitsFromCoupon = cart.ratesAndBenefits?.firstOrNull { ratesAndBenefit ->
            ratesAndBenefit.parameters?.containsKey(COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS) ?: false &&
                    ratesAndBenefit.parameters?.get(COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS) == coupon
        } ?: return null

        return cart.gifts?.firstOrNull {
            it.id == benefitsFromCoupon.id
        }
    }
}
