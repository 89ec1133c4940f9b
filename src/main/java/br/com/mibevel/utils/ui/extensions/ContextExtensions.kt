/*
 * Walks the ContextWrapper chain through baseContext until an Activity or FragmentActivity is
 * found. It returns null as soon as it reaches a context that is not a wrapper.
 */
package br.com.mibevel.utils.ui.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.support.v4.app.FragmentActivity

fun Context.getActivity(): Activity? {
    return if (this is Activity) this
    else when (this) {
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}

fun Context.getFragmentActivity(): FragmentActivity? {
    return if (this is FragmentActivity) this
    else when (this) {
        is ContextWrapper -> baseContext.getFragmentActivity()
        else -> null
    }
}
