/*
 * Opens the gift selection dialog when the matching action arrives through the shared controller
 * mechanism. It builds a ChooseGiftDialog from the Params it receives, wires the callbacks and
 * shows it.
 */
package br.com.mibevel.gift.controller

import android.content.Context
import android.support.annotation.Keep
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.gift.interfaces.GiftDialogBuilder
import br.com.mibevel.gift.presentation.choose.ChooseGiftDialog

@Keep
class GiftController : ControllerInterface {
    override fun hasAction(action: String): Boolean {
        return action == GiftDialogBuilder.OPEN_GIFT_SELECTOR_DIALOG
    }

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        // Both the action and the data type must match: the right action with data of any other
        // type returns false, and no dialog is shown.
        if (action == GiftDialogBuilder.OPEN_GIFT_SELECTOR_DIALOG && data is GiftDialogBuilder.Params) {

            ChooseGiftDialog(context).apply {
                fromCoupon = data.fromCoupon
                // The dismiss listener is set only when a callback was given, so a null onDismiss
                // leaves the dialog's listener untouched.
                data.onDismiss?.let { onDismiss -> setOnDismissListener { onDismiss() } }
                onSuccessListener = data.onSuccess
                setGifts(data.gifts)
            }.show()

            return true

        }
        return false
    }

    /**
     * This module creates no objects, so every action returns null here.
     */
    override fun createObject(action: String, data: Any?): Any? = null
}
