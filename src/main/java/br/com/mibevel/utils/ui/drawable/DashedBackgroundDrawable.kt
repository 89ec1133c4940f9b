/*
 * Builds a rectangle background with a 1-pixel dashed border in the store theme's color, using
 * 10-pixel dashes and 10-pixel gaps.
 */
package br.com.mibevel.utils.ui.drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable

import br.com.mibevel.service.singleton.StoreTheme

class DashedBackgroundDrawable(context: Context) : GradientDrawable() {

    init {
        shape = GradientDrawable.RECTANGLE
        setStroke(1, StoreTheme.getInstance(context).mibevelTheme.mibevelColor.formattedColor, 10f, 10f)
    }
}
