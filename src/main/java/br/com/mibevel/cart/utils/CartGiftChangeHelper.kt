package br.com.mibevel.cart.utils

import android.content.Context

import br.com.mibevel.cart.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

/**
 * Gift-change checks are on when either the store configuration flag or the resource flag is set.
 */
object CartGiftChangeHelper {

    /**
     * Check if the gift change is enabled
     * @return true if enabled by the store configuration or by the resource flag,
     * false otherwise
     */
    fun isEnabled(): Boolean {
        val config = StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.canNotBuyWithUnselectedGift)
        val override = context.resources.getBoolean(R.bool.MIBEVEL_OPEN_GIFT_AFTER_PRODUCT_CHANGE)

        return config || override
    }

    /**
     * Resolved again on every access from the application instance, so no Context is held by this
     * object.
     */
    private val context: Context
        get() = MibevelApplication.getInstance() as Context

    /**
     * Check if there were changes on Gifts after a Cart changed
     * @param memorized is the backup of a Cart
     * @param cart is the updated Cart
     * @return List of the gifts that changed
     */
    fun checkCartForGiftChange(memorized: Cart?, cart: Cart): List<Gift> {
        // With no backup cart there is nothing to compare, so no gift is reported as changed.
        val memGifts = memorized ?: return emptyList()

        // Returns only gifts of the new cart whose id is absent from the backup. Removed gifts are
        // not reported. A null backup gift list makes every current gift count as new, and a null
        // current list gives an empty result.
        return cart.gifts?.filterNot { memGifts.gifts?.find {
            gift -> gift.id == it.id
        } != null } ?: listOf()
    }
}
