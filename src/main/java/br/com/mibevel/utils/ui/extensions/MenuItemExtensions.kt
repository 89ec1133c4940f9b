/*
 * Replaces a menu item's icon from a Drawable or a drawable resource, then passes the item to the
 * activity's tintNavigationIcon after the new icon is in place.
 */
package br.com.mibevel.utils.ui.extensions

import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.view.MenuItem

import br.com.mibevel.utils.ui.MibevelBaseActivity

fun MenuItem.setIcon(activity: MibevelBaseActivity, icon: Drawable){
    this.icon = icon
    activity.tintNavigationIcon(this)
}

fun MenuItem.setIcon(activity: MibevelBaseActivity, @DrawableRes icon: Int){
    // Calls the MenuItem member setIcon(int), because members take precedence over extensions, so
    // this does not recurse.
    this.setIcon(icon)
    activity.tintNavigationIcon(this)
}
