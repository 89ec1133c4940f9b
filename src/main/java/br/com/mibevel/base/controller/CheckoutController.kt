/*
 * Returns a bare intent for CheckoutActivity; the param is never read, so no data travels with
 * this redirect.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class CheckoutController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, CheckoutActivity::class.java)
    }
}
