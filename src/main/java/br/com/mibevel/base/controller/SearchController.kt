/*
 * Opens the search screen. createRedirectIntent ignores its param and always builds a plain
 * intent, and the rest of the redirect flow comes from the base class.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Used to open the Search Activity
 */
@Keep
open class SearchController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, SearchActivity::class.java)
    }

}
