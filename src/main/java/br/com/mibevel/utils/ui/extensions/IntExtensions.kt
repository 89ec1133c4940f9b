package br.com.mibevel.utils.ui.extensions

import android.content.res.Resources

/**
 * Converts dp to pixels with the screen density, e.g. 40.px is 80 at density 2.0.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
