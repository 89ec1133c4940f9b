/*
 * Sizes dialogs relative to the screen. expandWidth sets four fifths of the display width with a
 * height that wraps content, while expandWidthToMax fills the width. The dialog variants set the
 * window layout, and the fragment variant changes the given view's layout params instead.
 */
package br.com.mibevel.utils.ui.extensions

import android.content.Context
import android.graphics.Point
import android.support.v7.app.AppCompatDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

fun AppCompatDialog.expandWidth() {
    if (window != null) {
        val defaultDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
        val size = Point()
        defaultDisplay.getSize(size)

        // On a 1080-pixel-wide display this is 4 * 1080 / 5 = 864; multiplying first means integer
        // division rounds only once.
        window!!.setLayout(4 * (size.x) / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}

fun AppCompatDialog.expandWidthToMax() {
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

fun AppCompatDialogFragment.expandWidth(view: View) {
    if (activity?.window != null) {
        val defaultDisplay = (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
        val size = Point()
        defaultDisplay.getSize(size)

        // A view without params gets new LinearLayout params, while existing params keep their
        // type and height and only their width changes.
        if (view.layoutParams == null) {
            view.layoutParams = LinearLayout.LayoutParams(4 * (size.x) / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            view.layoutParams.width = 4 * (size.x) / 5
        }
    }
}
