package br.com.mibevel.utils.ui.extensions

import android.app.Activity
import android.content.Context

/**
 * Plain-argument form of Context.getActivity(); a null context gives null. Kept apart from
 * ContextExtensions.kt and ContextPropertyExtensions.kt, whose JVM methods share its signature.
 */
fun getActivity(context: Context?): Activity? = context?.getActivity()
