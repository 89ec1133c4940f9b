package br.com.mibevel.utils.ui

import android.app.Activity
import android.graphics.PorterDuff
import android.support.annotation.ColorInt
import android.support.v7.widget.ActionMenuView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

/**
 * Paints the toolbar's title, subtitle and icons (navigation, overflow and menu items) in one
 * colour.
 */
object ToolbarColorizeHelper {

    @JvmStatic
    fun colorizeToolbar(toolbar: Toolbar, @ColorInt color: Int, activity: Activity) {
        toolbar.setTitleTextColor(color)
        toolbar.setSubtitleTextColor(color)

        // The navigation button is an ImageButton child. Other children, such as the store logo,
        // keep their colours.
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            when (child) {
                is ImageButton -> child.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                is ActionMenuView -> for (j in 0 until child.childCount) colorizeMenuChild(child.getChildAt(j), color)
            }
        }
    }

    /**
     * Menu items shown in the toolbar are text views with the icon as a compound drawable; the
     * overflow button is an image view.
     */
    private fun colorizeMenuChild(view: View, @ColorInt color: Int) {
        when (view) {
            is ImageView -> view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            is TextView -> {
                view.setTextColor(color)
                view.compoundDrawables.forEach { it?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN) }
            }
        }
    }
}
