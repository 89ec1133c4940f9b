/*
 * Fills one price row, a title and a formatted amount, inside a given ViewGroup and returns itself
 * so calls can chain.
 */
package br.com.mibevel.orders.presentation.detail

import android.support.annotation.StringRes
import android.view.ViewGroup
import android.widget.TextView

import br.com.mibevel.orders.R
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class OrderDetailPricesWidgetWrapper(private val view: ViewGroup) {
    /**
     * Resolves the string resource, then delegates to the text overload.
     */
    fun setValue(@StringRes text: Int, value: Float) = setValue(view.context.getString(text), value)

    fun setValue(text: CharSequence, value: Float): OrderDetailPricesWidgetWrapper {
        view.findViewById<TextView>(R.id.order_detail_price_title).text = text
        view.findViewById<TextView>(R.id.order_detail_price_value).text = PriceFormatter.format(view.context, value)

        return this
    }
}
