/*
 * Produces a plain intent for RegisterClientActivity; the param is ignored, so nothing is passed
 * along with this redirect.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.RegisterClientActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class RegisterClientController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
            Intent(context, RegisterClientActivity::class.java)
}
