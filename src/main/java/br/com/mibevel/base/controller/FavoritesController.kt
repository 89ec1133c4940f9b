/*
 * Produces a plain intent for FavoriteActivity; the param is ignored, so the redirect never
 * carries extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.FavoriteActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class FavoritesController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, FavoriteActivity::class.java)
    }

}
