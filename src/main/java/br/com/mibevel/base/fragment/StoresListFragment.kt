/*
 * Shows the stores passed to newInstance in a RecyclerView. The stores travel in the fragment
 * arguments as one JSON string: newInstance writes it with Gson, onCreate reads it back through
 * readStores, and onCreateView hands the list to StoreAdapter. StoresMapFragment reuses both
 * companion functions for its own arguments, so the two screens read the same bundle format.
 */
package br.com.mibevel.base.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.utils.base.MyLocation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

/**
 * The stores as a list, in the order given (nearest first once the distances are known), with
 * the distance to each one. A tap opens the store's position in the device's maps app.
 */
class StoresListFragment : Fragment() {

    /**
     * Empty until onCreate runs, and it stays empty when the arguments hold no stores.
     */
    private var stores: List<StoreLocation> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stores = readStores(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.addItemDecoration(DividerItemDecoration(inflater.context, DividerItemDecoration.VERTICAL))
        // No selected id is passed, so this list never shows a bold row.
        list.adapter = StoreAdapter(stores)
        return list
    }

    /**
     * One row per store: its name line and its distance line. The selected store's row is bold.
     */
    class StoreAdapter(var stores: List<StoreLocation>, var selectedStoreId: Int? = null) :
            RecyclerView.Adapter<StoreAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val store = stores[position]

            // A store with a null id shows "Loja " with nothing after it.
            holder.name.text = "Loja ${store.id ?: ""}"
            // The id null check matters: with no selection, a null id would otherwise equal the
            // null selectedStoreId and turn bold.
            holder.name.setTypeface(null, if (store.id != null && store.id == selectedStoreId) Typeface.BOLD else Typeface.NORMAL)

            // Falls back step by step. It shows MyLocation's distance text; if that is null, the
            // raw coordinates with five decimals and a dot separator, such as "-23.55052,
            // -46.63331"; and with no coordinates, an empty line.
            holder.detail.text = MyLocation.getDistanceFormatted(store.asAndroidLocation)
                    ?: if (store.latitude != null && store.longitude != null)
                        String.format(Locale.US, "%.5f, %.5f", store.latitude, store.longitude)
                    else ""

            // Set again on every bind because holders are reused for other positions; the lambda
            // captures this row's store.
            holder.itemView.setOnClickListener { openInMaps(it.context, store) }
        }

        override fun getItemCount(): Int = stores.size

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(android.R.id.text1)
            val detail: TextView = itemView.findViewById(android.R.id.text2)
        }

        private fun openInMaps(context: Context, store: StoreLocation) {
            // A store without both coordinates ignores the tap.
            if (store.latitude == null || store.longitude == null) return

            // Locale.US keeps a dot as the decimal mark; "%f" gives six decimals, such as
            // "-23.550520,-46.633309". The same text goes in as both the geo: centre and the q=
            // query.
            val position = String.format(Locale.US, "%f,%f", store.latitude, store.longitude)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$position?q=$position"))
            // Starts nothing when no installed app handles geo: URIs, which avoids the
            // ActivityNotFoundException startActivity would throw.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    companion object {
        private const val ARG_STORES = "stores"

        fun newInstance(stores: List<StoreLocation>?): StoresListFragment {
            val fragment = StoresListFragment()
            // A null list is written as the JSON text "null"; readStores turns that back into an
            // empty list.
            fragment.arguments = Bundle().apply { putString(ARG_STORES, Gson().toJson(stores)) }
            return fragment
        }

        fun readStores(arguments: Bundle?): List<StoreLocation> {
            // Missing arguments or a missing key give an empty list.
            val json = arguments?.getString(ARG_STORES) ?: return emptyList()
            // The TypeToken keeps the element type, so Gson builds StoreLocation objects rather
            // than generic maps; JSON "null" parses to null and becomes an empty list.
            return Gson().fromJson<List<StoreLocation>>(json, object : TypeToken<List<StoreLocation>>() {}.type)
                    ?: emptyList()
        }
    }
}
