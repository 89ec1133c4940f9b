package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard through the InputMethodManager. A null context or view does
 * nothing.
 */
object KeyboardHelper {

    /**
     * Hides the keyboard from the window of the given view, whichever view has the focus.
     */
    @JvmStatic
    fun hide(context: Context?, view: View?) {
        if (context == null || view == null) return
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows the keyboard for the given view, which should have the focus.
     */
    @JvmStatic
    fun show(context: Context?, view: View?) {
        if (context == null || view == null) return
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
