/*
 * Supplies the redirect target for the push list: whatever parameter arrives, the intent opens
 * PushListActivity in the given context.
 */
package br.com.mibevel.push.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.push.presentation.list.PushListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class PushListController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, PushListActivity::class.java)
    }
}
