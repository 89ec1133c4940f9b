/*
 * Produces a plain intent for EditClientActivity; the param is ignored, so callers cannot pass any
 * data through this redirect.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.EditClientActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class EditClientController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent =
            Intent(context, EditClientActivity::class.java)
}
