/*
 * Shows the stored push items as a two-line list, with an empty-state view when there are none.
 * PushRepository.items is read once in onCreate, and the list is not refreshed while the screen
 * stays open.
 */
package br.com.mibevel.push.presentation.list

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.push.manager.PushRepository
import br.com.mibevel.push.model.PushItem

import java.util.Date

/**
 * The push messages received, newest first: title, message and the date received.
 */
class PushListActivity : ToolbarActivityHelper() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_list)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.push_list_title)

        // This one list is handed to the adapter and also indexed in getView, so positions in both
        // always match.
        val items = PushRepository.items
        // The empty view is shown only when there are no items; otherwise it is GONE and takes no
        // space.
        findViewById<View>(R.id.push_list_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        findViewById<ListView>(R.id.push_list).adapter =
                object : ArrayAdapter<PushItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        // super.getView reuses or inflates the row and fills text1 from the item's
                        // toString; the line below then replaces that text with the title.
                        val view = super.getView(position, convertView, parent)
                        val item = items[position]
                        view.findViewById<TextView>(android.R.id.text1).text = item.title
                        view.findViewById<TextView>(android.R.id.text2).text =
                                "${item.message}\n${DateFormat.getDateFormat(context).format(Date(item.date))}"
                        return view
                    }
                }
    }
}
