/*
 * A compact cart product row: it keeps the parent's binding, but inflates its own layout and adds
 * a quantity label in the correct plural form.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import br.com.mibevel.product.R

/**
 * Show a small cart product with its quantity.
 */

class MibevelSmallCartProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MibevelCartProductView(context, attrs, defStyleAttr) {

    override fun inflate() {
        View.inflate(context, R.layout.widget_mibevel_small_cart_product_view, this)
    }

    /**
     * Calls the parent first so the shared fields are filled, then writes the quantity on top.
     */
    override fun setCartProduct(product: MibevelCartProductView.MibevelCartProductViewModel, isGift: Boolean) {
        super.setCartProduct(product, isGift)
        // The safe call skips this step when the layout has no quantity view.
        findViewById<TextView>(R.id.mibevel_cart_product_quantity)?.apply {
            // The quantity is passed twice: once to choose the plural form and once as the format
            // argument.
            this.text = this@MibevelSmallCartProductView.context.resources.getQuantityString(R.plurals.orders_product_quantity, product.quantity, product.quantity)
        }
    }
}
