/*
 * Shorthands set the three View visibility states and test for VISIBLE.
 */
package br.com.mibevel.utils.ui.extensions

import android.view.View

inline fun View.gone() {
    this.visibility = View.GONE
}

inline fun View.visible() {
    this.visibility = View.VISIBLE
}

inline fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * This is false for both INVISIBLE and GONE.
 */
inline val View.isVisible get() = (this.visibility == View.VISIBLE)
