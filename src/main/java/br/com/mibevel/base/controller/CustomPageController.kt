/*
 * Opens CustomPageActivity and copies customPageId into the "CUSTOM_ID" extra only when the param
 * is a Redirect; any other param gives an intent without that extra.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.CustomPageActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class CustomPageController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CustomPageActivity::class.java)

        if(param is Redirect) {
            intent.putExtra("CUSTOM_ID", param.customPageId)
        }

        return intent

    }
}
