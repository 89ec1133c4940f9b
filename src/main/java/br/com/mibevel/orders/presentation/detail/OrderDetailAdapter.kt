/*
 * Lays rows out by position: the header at 0, products at 1 to n, then the bank slip row when
 * hasBankSlip is true, and the total last. For 3 products with a bank slip there are 6 rows, with
 * the slip at 4 and the total at 5. Without a slip there are 5 rows and the total is at 4.
 * Counting and typing both read the same products list and flag, which are fixed at construction.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.DateFormatter

/**
 * The rows of one order: its status and date, one row per product, the bank slip (when the order
 * has one) and the total.
 */
class OrderDetailAdapter(
        private val context: Context,
        private val order: Order,
        private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_PRODUCT = 1
        private const val TYPE_BANK_SLIP = 2
        private const val TYPE_TOTAL = 3
    }

    /**
     * A null product list counts as empty, which leaves only the header and the total.
     */
    private val products = order.products ?: emptyList()

    /**
     * The same rule as the order list's invoice button: a status that is not canceled and a single
     * payment with a bank slip url.
     */
    private val hasBankSlip = order.status != null && !order.status.equals("canceled", true)
            && order.paymentData?.size == 1 && !TextUtils.isEmpty(order.paymentData[0].url)

    /**
     * The 2 counts the header and the total rows.
     */
    override fun getItemCount() = 2 + products.size + (if (hasBankSlip) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        position == 0 -> TYPE_HEADER
        position <= products.size -> TYPE_PRODUCT
        // This is checked after the product range, so position products.size + 1 is the slip only
        // when there is one. Otherwise that position falls through to the total.
        hasBankSlip && position == products.size + 1 -> TYPE_BANK_SLIP
        else -> TYPE_TOTAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            TYPE_HEADER -> R.layout.adapter_order_detail_header
            TYPE_PRODUCT -> R.layout.adapter_order_detail_product
            TYPE_BANK_SLIP -> R.layout.adapter_order_detail_bank_slip
            else -> R.layout.adapter_order_detail_price
        }
        // A plain holder: binding finds the views in itemView by id each time.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                view.findViewById<TextView>(R.id.order_detail_status).text = order.statusDescription
                view.findViewById<TextView>(R.id.order_detail_date).text = context.getString(R.string.orders_date,
                        DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))
            }
            // The root of the product layout must be a MibevelCartProductView for this cast to
            // work.
            TYPE_PRODUCT -> (view as MibevelCartProductView).apply {
                hideProductPrice = StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hideProductPriceInOrders)
                // Minus one for the header row.
                setCartProduct(products[position - 1])
            }
            // The row only forwards the click; the listener decides what printing the invoice
            // does.
            TYPE_BANK_SLIP -> view.findViewById<View>(R.id.order_detail_bank_slip_button).setOnClickListener { listener.printInvoice() }
            else -> OrderDetailPricesWidgetWrapper(view as ViewGroup).setValue(R.string.orders_total, order.total.toFloat())
        }
    }

    interface Listener {
        fun printInvoice()
    }
}
