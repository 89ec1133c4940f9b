/*
 * Opens the special gift card screen and passes the redirect param through putJsonExtra under the
 * key "SPECIAL GIFT CARD". The for-result redirect returns without starting anything when
 * isEnabled is false.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent

import br.com.mibevel.base.SpecialGiftCardActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

class SpecialGiftCardController : RedirectSimpleController() {

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        if (!isEnabled()) return
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, SpecialGiftCardActivity::class.java).apply {
            putJsonExtra("SPECIAL GIFT CARD", param)
        }
    }
}
