/*
 * Routes to LoginActivity and also handles "defaultLogoffAction" by showing ConfirmLogoffDialog.
 * hasAction adds this name to those the base class recognises, while callAction handles only this
 * name and returns false for all others.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.dialog.ConfirmLogoffDialog
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class LoginController : RedirectSimpleController() {

    override fun hasAction(action: String): Boolean = action == "defaultLogoffAction" || super.hasAction(action)

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        if(action == "defaultLogoffAction"){
            ConfirmLogoffDialog(context).show()
            return true
        }
        return false
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, LoginActivity::class.java)
        // "hasMenu" is set to true for a true Boolean or for any Redirect; false, null or any
        // other param leaves it unset.
        if(param is Boolean){
            if(param)
                intent.putExtra("hasMenu", param)
        }
        else if(param is Redirect) {
            intent.putExtra("hasMenu", true)
        }
        return intent
    }
}
