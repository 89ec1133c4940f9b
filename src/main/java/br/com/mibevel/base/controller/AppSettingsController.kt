/*
 * Builds the intent that opens CustomMenuSectionActivity with a fixed value in the
 * "CustomMenuSectionType" extra; the param passed in never changes it.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.CustomMenuSectionActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class AppSettingsController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CustomMenuSectionActivity::class.java)
        intent.putExtra("CustomMenuSectionType", 1)
        return intent
    }
}
