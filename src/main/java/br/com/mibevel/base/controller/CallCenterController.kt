/*
 * Supplies the redirect intent for CustomerService; the param is ignored, so every call yields the
 * same plain intent with no extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.CustomerService
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class CallCenterController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
            Intent(context, CustomerService::class.java)
}
