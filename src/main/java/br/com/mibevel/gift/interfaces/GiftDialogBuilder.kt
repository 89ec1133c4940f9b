/*
 * Callers open the gift selector without referring to the dialog class directly. The top-level
 * open packs its arguments into Params, and Params.open sends OPEN_GIFT_SELECTOR_DIALOG to the
 * GIFT module with itself as data. There, GiftController matches that action and Params type.
 */
package br.com.mibevel.gift.interfaces

import android.content.Context
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Gift

object GiftDialogBuilder {
    /**
     * Must stay identical to the string GiftController compares against in hasAction and
     * callAction.
     */
    const val OPEN_GIFT_SELECTOR_DIALOG = "OpenGiftSelectorDialog"

    class Params(
            val gifts: List<Gift>,
            val fromCoupon: Boolean = false,
            val onDismiss: (() -> Unit)? = null,
            val onSuccess: (() -> Unit)? = null
    ) {
        fun open(context: Context) {
            Controller.callAction(context, ModuleName.GIFT, OPEN_GIFT_SELECTOR_DIALOG, this)
        }
    }

    /**
     * Java callers get overloads that leave out the trailing defaulted arguments.
     */
    @JvmOverloads
    fun open(
            context: Context,
            gifts: List<Gift>,
            fromCoupon: Boolean = false,
            onDismiss: (() -> Unit)? = null,
            onSuccess: (() -> Unit)? = null
    ) {
        Params(
                gifts = gifts,
                fromCoupon = fromCoupon,
                onDismiss = onDismiss,
                onSuccess = onSuccess
        ).open(context)
    }
}
