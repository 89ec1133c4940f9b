package br.com.mibevel.utils.ui.extensions

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity

/**
 * Property forms of the ContextExtensions functions. They live in their own file because their
 * JVM getters have the same signatures as those functions.
 */
val Context.activity: Activity?
    get() = getActivity()

val Context.fragmentActivity: FragmentActivity?
    get() = getFragmentActivity()
