/*
 * Coupon entry row for the cart. config fills it from the cart's coupon: it shows success and a
 * label when a code is present, or clears everything otherwise. It then wires the remove button
 * and the keyboard's done action to the caller's callbacks. A text watcher held in a field clears
 * the success mark on any edit and is swapped on each config call. The views are looked up once in
 * init, so config relies on the inflated layout holding those ids.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.cart.R
import br.com.mibevel.cart.utils.CartCouponHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelEditText

class MibevelCoupon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var inputCoupon: MibevelEditText? = null
    var textCouponLabel: TextView? = null
    var buttonCouponRemove: LinearLayout? = null
    private var couponWatcher: TextWatcher? = null

    init {
        inflate(context, R.layout.widget_mibevel_coupon, this)

        inputCoupon = findViewById(R.id.input_mibevel_coupon)
        textCouponLabel = findViewById(R.id.text_mibevel_coupon_label)
        buttonCouponRemove = findViewById(R.id.button_mibevel_coupon_remove)
    }

    fun config(
        cart: Cart,
        doOnCouponAdded: (String) -> Unit,
        doOnCouponRemoved: () -> Unit
    ) {
        visible()

        // Only a non-empty code counts as applied. A coupon whose code is null or empty takes the
        // cleared branch.
        if (cart.coupon != null && !cart.coupon.code.isNullOrEmpty()) {
            val isValidWithGift = CartCouponHelper.getGiftByCoupon(cart) != null
            val couponLabelWhenGift =
                StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.couponTextWhenValidWithGift)
            val couponLabel =
                StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.couponTextWhenValid)

            inputCoupon?.setText(cart.coupon.code)
            inputCoupon?.setSuccess(true)

            // The gift text is used if the coupon unlocks a gift and that text is configured.
            // Otherwise the general configured text is used, and a built-in string if that is
            // missing too. For example, a gift coupon with no gift text configured shows the
            // general text.
            textCouponLabel?.text = when {
                isValidWithGift && !couponLabelWhenGift.isNullOrEmpty() -> couponLabelWhenGift
                couponLabel.isNullOrEmpty() -> context.getString(R.string.label_payment_gift_text)
                else -> couponLabel
            }

            buttonCouponRemove?.visible()
        } else {
            textCouponLabel?.text = ""
            inputCoupon?.setText("")
            inputCoupon?.setSuccess(false)
            buttonCouponRemove?.gone()
        }

        buttonCouponRemove?.setOnClickListener {
            doOnCouponRemoved()
        }

        // Each call to config replaces the watcher added by the previous call.
        couponWatcher?.let { inputCoupon?.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Any edit clears the success mark. config calls setSuccess(true) after setText,
                // so the previous watcher, still attached at that point, cannot undo it.
                inputCoupon?.setSuccess(false)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        }
        couponWatcher = watcher
        inputCoupon?.addTextChangedListener(watcher)

        inputCoupon?.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doOnCouponAdded(view.text.toString())
            }
            // Returning false leaves the action unconsumed, so the default handling of done still
            // runs.
            false
        }
    }

    override fun setEnabled(enabled: Boolean) {
        inputCoupon?.isEnabled = enabled

    }
}
