/*
 * Hosts one InAppBrowserFragment, choosing its content from the launch intent's extras and routing
 * back presses and the share menu item to that fragment. The activity also serves as the
 * fragment's HandleCustomUriListener, which the fragment requires on attach; here app-scheme links
 * are ignored. Subclasses can override hasShareAction to drop the share item.
 */
package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem

import br.com.mibevel.browser.R
import br.com.mibevel.provider.model.Html
import br.com.mibevel.utils.ui.MibevelBaseActivity

open class InAppBrowserActivity : MibevelBaseActivity(), InAppBrowserFragment.HandleCustomUriListener {

    /**
     * Receives the back and share calls; after a restore it points at the fragment the
     * FragmentManager kept.
     */
    var inAppBrowserFragment: InAppBrowserFragment? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_in_app_browser)
        setDisplayHomeAsUpEnabled(true)

        title = null

        toolbar.navigationIcon =
                tintNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close))

        val uri = intent?.extras?.getParcelable<Uri?>(InAppBrowserFragment.EXTRA_URL)
        val html = intent?.extras?.getParcelable<Html?>(InAppBrowserFragment.EXTRA_HTML)

        // A URL wins over HTML when both extras are present; with neither, the activity closes
        // before any fragment is added.
        when {
            uri != null -> inAppBrowserFragment = InAppBrowserFragment.newInstance(uri)
            html != null -> inAppBrowserFragment = InAppBrowserFragment.newInstance(html)
            else -> {
                finish()
                return
            }
        }

        // After a configuration change the FragmentManager has already re-added the fragment, so
        // the instance built above is dropped in its favour; adding another would put a second
        // fragment in the same container.
        val restoredFragment = supportFragmentManager
                .findFragmentById(R.id.in_app_browser_main_container) as? InAppBrowserFragment
        if (restoredFragment != null) {
            inAppBrowserFragment = restoredFragment
            return
        }

        supportFragmentManager.beginTransaction().apply {
            add(R.id.in_app_browser_main_container, inAppBrowserFragment)
            commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (hasShareAction()){
            menu!!.add(R.string.label_share).apply {
                setIcon(tintNavigationIcon(ContextCompat.getDrawable(this@InAppBrowserActivity, R.drawable.ic_share)))
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        onShareClick()
                        return true
                    }
                })
            }
        }

        return true
    }

    override fun onBackPressed() {
        // The fragment returns false when its history holds fewer than two pages, and only then
        // does the activity handle back as usual.
        if (inAppBrowserFragment?.handleBackPressed() == false) {
            super.onBackPressed()
        }
    }

    open fun hasShareAction() = true

    private fun onShareClick() {
        inAppBrowserFragment?.shareActualUrl()
    }

    override fun handleCustomUri(customUri: Uri) {
        //no-op - nothing to handle
    }
}
