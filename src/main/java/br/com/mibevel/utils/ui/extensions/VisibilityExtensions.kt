package br.com.mibevel.utils.ui.extensions

import android.view.View

/**
 * Plain-argument forms of View.gone() and View.visible(); null views are skipped.
 */
fun gone(vararg views: View?) {
    views.forEach { it?.visibility = View.GONE }
}

fun visible(vararg views: View?) {
    views.forEach { it?.visibility = View.VISIBLE }
}
