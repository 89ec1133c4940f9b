/*
 * These helpers replace only the right compound drawable of a TextView and keep the left, top and
 * bottom ones, and they set bold or italic on its current typeface.
 */
package br.com.mibevel.utils.ui.extensions

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.widget.TextView

inline fun TextView.setDrawableRight(drawableId: Int) {
    // compoundDrawables is ordered left, top, right, bottom, so index 2 is the one replaced.
    val compounds = compoundDrawables
    val drawable = ResourcesCompat.getDrawable(resources, drawableId, null)
    this.setCompoundDrawablesWithIntrinsicBounds(
            compounds[0], compounds[1], drawable, compounds[3])
}

inline fun TextView.setDrawableRight(drawable: Drawable?) {
    val compounds = compoundDrawables
    this.setCompoundDrawablesWithIntrinsicBounds(
            compounds[0], compounds[1], drawable, compounds[3])
}

inline fun TextView.setStyle(bold: Boolean = false, italic: Boolean = false) {
    // Both flags give BOLD_ITALIC, and neither flag gives NORMAL.
    val type = when {
        bold && italic -> Typeface.BOLD_ITALIC
        bold -> Typeface.BOLD
        italic -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }

    setTypeface(typeface, type)
}
