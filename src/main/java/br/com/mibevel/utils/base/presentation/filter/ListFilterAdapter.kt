/*
 * Base RecyclerView adapter that holds the current item list and sends each row's click to the
 * listener with that row's item. Subclasses must supply onCreateViewHolder. setItems replaces the
 * whole list and redraws every row.
 */
package br.com.mibevel.utils.base.presentation.filter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ListFilterAdapter<T>(private val listener: Listener<T>) :
        RecyclerView.Adapter<ListFilterAdapter.Holder>() {

    private var items: List<T> = emptyList()

    fun getItems() = items

    fun setItems(value: List<T>) {
        items = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]

        holder.itemView.setOnClickListener { _ ->
            listener.onItemClick(item)
        }
    }

    interface Listener<T> {
        fun onItemClick(item: T)
    }

    open class Holder(view: View) : RecyclerView.ViewHolder(view)
}
