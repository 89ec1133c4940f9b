/*
 * Turns a redirect payload into an Intent for InAppBrowserActivity. The Intent carries either an
 * Html object or a Uri as the extra that the activity reads in onCreate.
 */
package br.com.mibevel.browser.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.Keep

import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment
import br.com.mibevel.provider.model.Html
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class BrowserController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, redirectContent: Any?): Intent {
        val redirectIntent = Intent(context, InAppBrowserActivity::class.java)
        // Html is the only case that returns from inside the branch, so it carries only
        // EXTRA_HTML. Redirect, String and Uri all resolve to a Uri, and any other type, or null,
        // gives no Uri.
        val uri = if (redirectContent is Html) {
            redirectIntent.putExtra(InAppBrowserFragment.EXTRA_HTML, redirectContent)
            return redirectIntent
        } else if (redirectContent is Redirect) {
            Uri.parse(redirectContent.contentUrl)
        } else if (redirectContent is String) {
            Uri.parse(redirectContent)
        } else if (redirectContent is Uri) {
            redirectContent
        } else null

        // With no Uri the intent carries no extra, and the activity finishes itself during
        // onCreate.
        uri?.let {
            redirectIntent.putExtra(InAppBrowserFragment.EXTRA_URL, it)
        }
        return redirectIntent
    }
}
