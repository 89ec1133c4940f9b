/*
 * Fills a cart footer with the total, an optional best-installment line and an optional tax line,
 * all from a single inflated layout. The init block sets the total label to bold or normal from a
 * boolean resource, and the weight then stays fixed. setCart rewrites the labels on each call and
 * can be overridden by subclasses. hideInstallment hides the installment line only until the next
 * setCart, which decides its visibility again.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelTextView

open class MibevelCartPricesFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
	private val view: View = View.inflate(context, R.layout.container_cart_prices_information, this)

	init {
		if (resources.getBoolean(R.bool.MIBEVEL_SHOW_CHECKOUT_TOTAL_PRICE_IN_BOLD)) {
			findViewById<MibevelTextView>(R.id.price_label).setTypeface(findViewById<MibevelTextView>(R.id.price_label).typeface, Typeface.BOLD)
		} else {
			findViewById<MibevelTextView>(R.id.price_label).setTypeface(findViewById<MibevelTextView>(R.id.price_label).typeface, Typeface.NORMAL)
		}
	}

	open fun setCart(cart: Cart) {
		// A total of exactly 0 leaves the label blank instead of showing a formatted zero.
		if (cart.total != 0f) {
			findViewById<MibevelTextView>(R.id.price_label).text = Methods.floatToStringCurrency(context, cart.total)
		} else {
			findViewById<MibevelTextView>(R.id.price_label).text = ""
		}

		val bestInstallment = cart.bestInstallment
		// The installment line needs all three conditions: the store config does not hide it,
		// bestInstallment is not null, and its value is above zero. For example, a value of 0 or
		// -1 hides the line.
		if (!StoreConfig.getBoolean(ConfigurationEnum.shouldHideBestInstallmentsInCheckout) && bestInstallment != null && !(bestInstallment.value <= 0)) {
			findViewById<MibevelTextView>(R.id.installments_label).visible()

			var installmentText = resources.getString(R.string.label_cart_installments, bestInstallment.count, Methods.floatToStringCurrency(context, bestInstallment.value))
			// The helper gets the installment and the formatted text, and its result replaces the
			// label, so it can add interest wording to the count and value text.
			findViewById<MibevelTextView>(R.id.installments_label).text = InstallmentHelper.putInstallmentInterestText(context, bestInstallment, installmentText)

		} else {
			findViewById<MibevelTextView>(R.id.installments_label).gone()
		}

		// The tax box is only ever made visible here, never hidden again, so once this resource is
		// true it stays shown for every later cart.
		if (context.resources.getBoolean(R.bool.MIBEVEL_SHOW_TAX_IN_CART_INFORMATION_FOOTER)) {
			findViewById<LinearLayout>(R.id.footer_tax_box).visibility = View.VISIBLE
			findViewById<TextView>(R.id.footer_tax_value).text = Methods.floatToStringCurrency(context, cart.tax)
		}
	}

	/**
	 * Not lasting: a later setCart shows the line again if its conditions hold.
	 */
	fun hideInstallment() {
		findViewById<MibevelTextView>(R.id.installments_label).visibility = View.GONE
	}
}
