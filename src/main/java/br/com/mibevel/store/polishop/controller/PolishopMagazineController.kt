/*
 * A redirect controller that ignores its parameter and always builds an explicit intent that opens
 * the magazine SplashActivity.
 */
package br.com.mibevel.store.polishop.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.store.polishop.magazine.SplashActivity

class PolishopMagazineController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, SplashActivity::class.java)
    }

}
