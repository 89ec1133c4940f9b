/*
 * Restarts the app by launching a splash screen at the root of a fresh task. Only a param equal to
 * true picks the full SplashScreen; every other value picks FastSplashScreen.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.Keep

import br.com.mibevel.base.FastSplashScreen
import br.com.mibevel.base.SplashScreen
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Used to restart the Application
 * An optional Uri param is passed on to be opened after the restart
 */
@Keep
class SplashController : RedirectSimpleController() {

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        // Always throws, so a restart can never be started for a result.
        throw RuntimeException("Can not restart App for result")
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = if (param == true) {
            Intent(context, SplashScreen::class.java)

        } else {
            Intent(context, FastSplashScreen::class.java)

        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Together with NEW_TASK, CLEAR_TASK empties the existing task before the splash starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // A Uri param takes the fast path, and its string form is stored as "ExtraOpenUri".
        if (param is Uri) {
            intent.putExtra("ExtraOpenUri", param.toString())
        }

        return intent
    }

}
