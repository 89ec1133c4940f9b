/*
 * Shows how many gift items are selected in the cart. setCart adds up the selected items across
 * every gift and passes the total to setGiftQuantity, which writes the zero string or a plural
 * form.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.Cart

class CartGiftsWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    def: Int = 0
) : FrameLayout(context, attrs, def) {

    init {
        inflate(context, R.layout.widget_cart_gifts, this)
    }

    fun setGiftQuantity(quantity: Int) {
        // Zero gets its own string instead of going through the plurals resource.
        findViewById<TextView>(R.id.cart_gift_selected_quantity).text = if (quantity == 0) {
            context.getString(R.string.cart_gift_selected_quantity_zero)
        } else {
            context.resources.getQuantityString(
                R.plurals.cart_gift_selected_quantity,
                quantity,
                quantity
            )
        }
    }

    fun setCart(cart: Cart?) {
        // A null cart, gift list or item list each count as zero. For example, two gifts with 1
        // and 2 selected items give 3.
        setGiftQuantity(cart?.gifts?.sumBy { gift -> gift.availableItems?.count { it.isSelected } ?: 0 } ?: 0)
    }
}
