package br.com.mibevel.utils.ui.helper

import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.SearchView
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Wraps a search menu item whose action view is a SearchView, and paints its icon, search icons,
 * text and hint in the toolbar item colour of the store theme.
 */
class SearchViewToolbarTint(activity: MibevelBaseActivity, item: MenuItem?) {

    val item: MenuItem = item!!

    /**
     * Null when the item's action view is not a SearchView.
     */
    val view: SearchView? = this.item.actionView as? SearchView

    init {
        activity.tintNavigationIcon(this.item)

        val color = (StoreTheme.getInstance(activity).mibevelTheme ?: StoreTheme.getMockedTheme())
                .navigationBarItensColor.formattedColor

        view?.let { search ->
            search.findViewById<TextView>(android.support.v7.appcompat.R.id.search_src_text)?.let {
                it.setTextColor(color)
                // The hint is the same colour at half alpha.
                it.setHintTextColor(Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color)))
            }

            listOf(android.support.v7.appcompat.R.id.search_button,
                    android.support.v7.appcompat.R.id.search_mag_icon,
                    android.support.v7.appcompat.R.id.search_close_btn,
                    android.support.v7.appcompat.R.id.search_voice_btn).forEach { id ->
                search.findViewById<ImageView>(id)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    fun expand() {
        item.expandActionView()
    }

    fun setOnActionExpandListener(listener: MenuItem.OnActionExpandListener) {
        item.setOnActionExpandListener(listener)
    }

    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener) {
        view?.setOnQueryTextListener(listener)
    }
}
