/*
 * A RecyclerView adapter that shows one SmallProductView row per (quantity, Sku) pair, all
 * belonging to the single Product given at construction. setItems swaps in the whole list and
 * redraws. Each row reports quantity changes to the Listener, together with the row's position at
 * the moment of the change.
 */
package br.com.mibevel.product.presentation.skulist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.mibevel.product.R
import br.com.mibevel.product.widget.SmallProductView
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

class ProductSkuListAdapter(private val product: Product, private val listener: Listener) : RecyclerView.Adapter<ProductSkuListAdapter.Holder>() {
    private var items: List<Pair<Int, Sku>> = emptyList()

    /**
     * Sorts the product's OrderedVarations in place once, before any bind. The row title takes its
     * first entry, and the sort also changes the Product object passed in.
     */
    init {
        product.OrderedVarations
            ?.sort()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_product_sku_list, parent, false)

        return Holder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // first is the quantity shown in the row, second is the Sku it applies to.
        val item = items[position]

        holder.product.setProduct(product, item.second)
        // The title is the first value of the sku's variation named by the first ordered
        // variation. If that lookup gives null, it falls back to the sku name, then the product
        // name.
        holder.product.setProductName(
            item.second.variations?.get(product.OrderedVarations?.firstOrNull()?.name ?: "")?.firstOrNull() ?: item.second.name ?: product.name
        )
        holder.product.setQuantity(item.first)
        // The listener is replaced on every bind, so a recycled holder never reports for its old
        // row. adapterPosition is read when the change happens, not when the row was bound.
        holder.product.listener = object : SmallProductView.Listener {
            override fun onChangeQuantity(quantity: Int) {
                listener.onChangeQuantity(holder.adapterPosition, quantity)
            }

            override fun onAddProductClick() {}
        }
    }

    /**
     * The list is replaced without diffing, so every visible row rebinds.
     */
    fun setItems(items: List<Pair<Int, Sku>>) {
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val product: SmallProductView by lazy {
            // Throws if the inflated layout lacks this id.
            view.findViewById<SmallProductView>(R.id.product_sku_detail)!!
        }

        /**
         * Runs once per created holder, not per bind, so the button setup is shared by every row
         * this holder later shows.
         */
        init {
            product.addToCartQuantityButton.changeDelayMillis = 1
            product.setButtonText(product.context.getString(R.string.add))
        }
    }

    interface Listener {
        /**
         * Listen to quantity changes
         *
         * @param position Item position
         * @param quantity Quantity being set to the sku
         */
        fun onChangeQuantity(position: Int, quantity: Int)
    }
}
