/*
 * Builds the HomeActivity intent in one of two ways, chosen by the param type. An incoming Intent
 * is forwarded with its extras and data. Any other param gets a CLEAR_TOP intent whose home id,
 * redirect JSON or data URI comes from a String, Redirect or Uri.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.Keep
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

@Keep
open class HomeController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        if(param is Intent) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtras(param)
            intent.data = param.data
            // The new intent is created without an action, so this flag is the only trace of
            // ACTION_VIEW that it carries.
            if (param.action == Intent.ACTION_VIEW) {
                intent.putExtra("IsFromActionView", true)
            }

            return intent
        }
        else{
            val intent = Intent(context, HomeActivity::class.java)
            // If a HomeActivity is already in the task, the activities above it are closed instead
            // of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            when(param){
                is String -> intent.putExtra("ExtraHomeId", param)
                is Redirect -> {
                    intent.putJsonExtra("ExtraFromRedirect", param)
                    // A Redirect with a null referenceId puts a null "ExtraHomeId".
                    intent.putExtra("ExtraHomeId", param.referenceId?.toString())
                }
                is Uri -> intent.data = param
            }
            return intent
        }
    }
}
