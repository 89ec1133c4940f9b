/*
 * Shows a loading layout as a row in the variation list while stock quantities are fetched. It
 * implements MibevelProductVariation only so it can sit among the other variation views. Every
 * member returns a fixed empty value: no type, an empty selection, setSelected does nothing, and
 * updateList returns false.
 */
package br.com.mibevel.store.polishop.product.presentation.quantity

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.store.R

class PolishopChooseQuantityLoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), MibevelProductVariation {
    init {
        inflate(context, R.layout.widget_variation_loading, this)
    }

    override val type: OrderVariation?
        get() = null

    override fun getSelected(): String {
        return ""
    }

    override fun setSelected(selected: String?) {

    }

    override fun updateList(options: Array<ProductVariationTree>?, enabled: Boolean, canHide: Boolean): Boolean {
        return false
    }
}
