/*
 * Opens the stores screen. An Int param is passed as "StoreKeyId", while any other param,
 * including null, opens the screen with no extra.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import br.com.mibevel.base.StoresActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Used to open the Stores Activity
 */
@Keep
open class StoreMapController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, StoresActivity::class.java).apply {
            if (param is Int) {
                putExtra("StoreKeyId", param)
            }
        }
    }

}
