/*
 * Keeps the old package's redirect entry points, passing each argument, including the default
 * title and param, unchanged to the Redirect module's evaluator.
 */
package br.com.mibevel.base.utils

import android.content.Context

import br.com.mibevel.provider.model.Redirect

/**
 * Forwards every call to br.com.mibevel.redirect.utils.RedirectEvaluator.
 */
@Deprecated(message = "Use RedirectEvaluator from Redirect module")
object RedirectEvaluator {
    /**
     * Extra key name kept for callers of this package.
     */
    const val SCREEN_TITLE = "ScreenTitleExtra"

    @JvmStatic
    fun isEnabled(context: Context, redirect: Redirect?): Boolean =
        br.com.mibevel.redirect.utils.RedirectEvaluator.isEnabled(context, redirect)


    @JvmStatic
    @JvmOverloads
    fun evaluate(context: Context, redirect: Redirect, title: String? = null, param: Any? = null): Boolean
            = br.com.mibevel.redirect.utils.RedirectEvaluator.evaluate(context, redirect, title, param)

}
