/*
 * Shows a list of orders as RecyclerView rows. Each row has the order id, a status coloured by
 * whether the order is canceled, the creation date, the total, up to two product previews, a count
 * of the remaining items, and optional invoice and tracking actions. Row taps and action clicks go
 * back through Listener with the Order bound to that row. The backing list can be replaced as a
 * whole, appended to through addOrders, or cleared, and each path notifies the adapter. Product
 * previews cast entries to ProductWithExtendedWarranty and hide prices according to a StoreConfig
 * flag.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class OrderListAdapter(private val context: Context, private val listener: Listener) : RecyclerView.Adapter<OrderListAdapter.Holder>() {

    /**
     * Assigning a list stores the same reference without copying it and refreshes every row.
     * addOrders and clearOrders then change that same list in place.
     */
    var orders: MutableList<Order> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.orders_list_row, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Holders are not recycled, so each row keeps its own views, including views that some
        // branches below set visible or leave untouched.
        holder.setIsRecyclable(false)
        val order = orders[position]
        // The lambda captures this position's order, so a click reports the order that was bound
        // here.
        holder.itemView.setOnClickListener { listener.onItemClick(order) }

        holder.title.text = context.resources.getString(R.string.orders_title_id, order.orderId)

        if (order.statusDescription != null) {
            holder.status.text = order.statusDescription
            // A null status or "canceled" in any letter case gives red_alert, and any other status
            // gives highlight_text. Neither text nor colour is set when statusDescription is null.
            if (order.status != null && !order.status.equals("canceled", true)) {
                holder.status.setTextColor(context.resources.getColor(R.color.highlight_text))
            } else {
                holder.status.setTextColor(context.resources.getColor(R.color.red_alert))
            }
        }

        holder.date.text = context.resources.getString(R.string.orders_date
                , DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))
        holder.total.text = PriceFormatter.format(context, order.total)

        // With 4 products, the quantity line, the second product and the first product are all
        // shown. With 2 products, only the first and second are shown. With 1 product, only the
        // first is shown. With 0 products, the first product layout is hidden.
        if (order.products.size > 0) {
            if (order.products.size > 2) {
                showQuantityProducts(holder, order)
            }

            if (order.products.size > 1) {
                showSecondProduct(holder, order)
            }

            showFirstProduct(holder, order)
        } else {
            holder.firstProductLayout.visibility = View.GONE
        }

        holder.print_invoice.setOnClickListener { listener.printInvoice(order) }
        // The invoice button shows only when the status is present and not canceled, there is
        // exactly one payment entry, and its url is non-empty. Two payment entries, for example,
        // hide it.
        if (order.status != null && !order.status.equals("canceled", true)) {
            if (order.paymentData != null && order.paymentData.size == 1) {
                val payment = order.paymentData[0]
                if (!TextUtils.isEmpty(payment.url)) {
                    holder.print_invoice.visibility = View.VISIBLE
                } else {
                    holder.print_invoice.visibility = View.GONE
                }
            } else {
                holder.print_invoice.visibility = View.GONE
            }
        } else {
            holder.print_invoice.visibility = View.GONE
        }

        if (order.packages == null) {
            holder.track_order_container.visibility = View.GONE
        }

        // Tracking text and its click handler are set only when the first package has both a
        // tracking code and a courier.
        if (order.packages != null && order.packages.isNotEmpty()) {
            if (!TextUtils.isEmpty(order.packages[0].trankingCode)) {
                if (!TextUtils.isEmpty(order.packages[0].courier)) {
                    holder.tracking_number.text = order.packages[0].trankingCode
                    holder.track_order_container.setOnClickListener { listener.trackCodeButton(order) }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Only the inserted range is notified, so rows already on screen are not rebound.
     */
    fun addOrders(ordersToAdd: List<Order>) {
        // new items start right after the current last item
        val insertPosition = itemCount
        orders.addAll(ordersToAdd)
        notifyItemRangeInserted(insertPosition, ordersToAdd.size)
    }


    fun clearOrders() {
        orders.clear()
        notifyDataSetChanged()
    }

    // Sums the quantities of every product after the first two shown in the row
    private fun showQuantityProducts(holder: Holder, order: Order) {
        val size = order.products.size

        var quantity = 0
        // Reads the first seller of the first sku of each product from index 2 on. For example,
        // quantities 2 and 1 sum to 3, and the plural resource picks the form for 3.
        for (i in 2 until size) {
            val product = order.products[i] as ProductWithExtendedWarranty
            quantity += product.skus[0].sellers[0].Quantity
        }

        holder.productsQuantity.visibility = View.VISIBLE
        holder.productsQuantity.text = context.resources.getQuantityString(R.plurals.orders_quantity, quantity, quantity)
    }

    private fun showSecondProduct(holder: Holder, order: Order) {
        val product = order.products[1] as ProductWithExtendedWarranty
        // The second product view is made visible here, while the first product view is only
        // hidden when an order has no products.
        holder.secondProductLayout.visible()
        holder.secondProductLayout.hideProductPrice = getConfigHideProductPrice()
        holder.secondProductLayout.setCartProduct(product)
    }

    private fun showFirstProduct(holder: Holder, order: Order) {
        val product = order.products[0] as ProductWithExtendedWarranty
        holder.firstProductLayout.hideProductPrice = getConfigHideProductPrice()
        holder.firstProductLayout.setCartProduct(product)

    }

    private fun getStoreConfig(): StoreConfig {
        return StoreConfig.getInstance(context)
    }

    /**
     * Reads the flag from StoreConfig on every call, so each bound row gets the current setting.
     */
    private fun getConfigHideProductPrice(): Boolean {
        return getStoreConfig().getConfigurationBoolean(ConfigurationEnum.hideProductPriceInOrders)
    }

    /**
     * Looks up every row view once when the holder is created, so binding only assigns values.
     */
    inner class Holder(
            view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById(R.id.orders_list_row_title) as TextView
        val firstProductLayout = view.findViewById(R.id.orders_list_row_first_product) as MibevelCartProductView
        val secondProductLayout = view.findViewById(R.id.orders_list_row_second_product) as MibevelCartProductView
        val productsQuantity = view.findViewById(R.id.orders_list_row_quantity_products) as TextView
        val status = view.findViewById(R.id.orders_list_row_status) as TextView
        val date = view.findViewById(R.id.orders_list_row_date) as TextView
        val total = view.findViewById(R.id.orders_list_row_total) as TextView
        val print_invoice: View = view.findViewById<View>(R.id.print_invoice)
        val track_order_container: LinearLayout = view.findViewById(R.id.track_order_container) as LinearLayout
        val tracking_number: TextView = view.findViewById(R.id.tracking_number) as TextView
        val button_tracking_number: TextView = view.findViewById(R.id.button_tracking_number) as TextView
        val paymentByBandDepositDescription: TextView = view.findViewById(R.id.order_payment_by_bank_deposit_detail) as TextView
        val paymentByBankDepositBlock: View = view.findViewById(R.id.order_payment_by_bank_deposit)

    }

    /**
     * Every callback receives the Order captured when the row was bound.
     */
    interface Listener {
        fun onItemClick(order: Order)

        fun printInvoice(order: Order)

        fun trackCodeButton(order: Order)
    }
}
