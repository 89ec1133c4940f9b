/*
 * Returns a plain intent for ProfileActivity; the param is not used, so the redirect never carries
 * extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import br.com.mibevel.base.ProfileActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class ProfileController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?) : Intent {

        return Intent(context, ProfileActivity::class.java)
    }

}
