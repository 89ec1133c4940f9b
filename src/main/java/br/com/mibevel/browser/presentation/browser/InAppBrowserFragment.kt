/*
 * Shows either a web address or an Html document in a WebView, with a progress bar coloured from
 * the store theme. onViewCreated reads the arguments set by newInstance, calls init to set up the
 * views, then loads the content, closing the host activity if nothing loads. Every http or https
 * navigation, including links clicked inside pages, goes through loadUrl, which records it in
 * urlStack for handleBackPressed and shareActualUrl. A Handler polls the WebView's progress while
 * a page loads.
 */
package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import br.com.mibevel.browser.R
import br.com.mibevel.provider.model.Html
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.putJson
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import com.google.gson.Gson

class InAppBrowserFragment : Fragment() {

    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar

    private var handleCustomUriListener: HandleCustomUriListener? = null
    /**
     * http and https addresses loaded through loadUrl, newest last; HTML content and other schemes
     * are never added.
     */
    private val urlStack = mutableListOf<Uri>()
    private val progressRunnable by lazy { createProgressRunnable() }
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_in_app_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        val uri = arguments?.getParcelable<Uri?>(EXTRA_URL)
        // HTML arrives as JSON from newInstance; a missing or unparsable value becomes null
        // instead of throwing.
        val html = arguments?.run {
            try {
                Gson().fromJson(getString(EXTRA_HTML) ?: "", Html::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // Must run before hasValidOpenValue, since loading uses webView and progress, which init
        // assigns.
        init()
        if (!hasValidOpenValue(uri, html)){
            activity?.finish()
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException.
        if (context is HandleCustomUriListener) {
            this.handleCustomUriListener = context
        } else {
            throw RuntimeException("$context must implement HandleCustomUriListener")
        }
    }

    override fun onDestroyView() {
        // Stops the progress polling, which would otherwise keep touching the views after they are
        // destroyed.
        handler.removeCallbacks(progressRunnable)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.handleCustomUriListener = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init(){
        webView = this.view!!.findViewById<NestedWebView>(R.id.in_app_browser_web_view)
        progress = this.view!!.findViewById(R.id.in_app_browser_progress)

        progress.isIndeterminate = false
        val mibevelTheme = StoreTheme.getInstance(context).mibevelTheme

        progress.progressDrawable = ClipDrawable(ColorDrawable(mibevelTheme.navigationBarItensColor.formattedColor), Gravity.START, ClipDrawable.HORIZONTAL)
        progress.background = ColorDrawable(mibevelTheme.navigationBarColor.formattedColor)

        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from navigating on its own, so each link goes
            // through loadUrl and lands in urlStack; the request-based overload does the same on
            // Lollipop and later.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                loadUrl(Uri.parse(url))
                return true
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null){
                    loadUrl(request.url)
                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only failures of the main page trigger a reload; errors on sub-resources such as
                // images or scripts are ignored.
                if (request?.isForMainFrame == true) {
                    webView.reload()
                }
            }
        }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    fun loadUrl(url: Uri): Boolean {
        // Scheme checks ignore case. A null scheme matches neither check and goes to the
        // external-app branch.
        if (url.scheme.equals("app", true)) {
            handleCustomUriListener?.handleCustomUri(url)
            return true
        } else if (!url.scheme.equals("http", true) && !url.scheme.equals("https", true)) {
            // Other schemes are handed to whichever app can open them
            try {
                context?.startActivity(Intent(Intent.ACTION_VIEW, url))
            } catch (e: Exception) {

            }
            // False tells hasValidOpenValue that nothing opened in this browser; a missing handler
            // app is swallowed above.
            return false
        } else {
            urlStack.add(url)

            // The store's own pages get an authorization header
            if (url.host?.contains("examplestore", true) == true){
                webView.loadUrl(url.toString(), mutableMapOf("Authorization" to "Bearer YOUR_API_TOKEN"))
            } else {
                webView.loadUrl(url.toString())
            }

            // Starts polling at once instead of waiting for the first delay.
            progressRunnable.run()

            return true
        }
    }

    private fun loadHtml(html: Html): Boolean {
        webView.loadData(html.dom, "text/html", "UTF-8")
        return true
    }

    /**
     * A URL is tried first; if it is missing or loadUrl returns false, non-empty HTML is loaded
     * instead. For example, a mailto: URI with no HTML hands off to a mail app, returns false, and
     * the activity closes.
     */
    private fun hasValidOpenValue(uri: Uri?, html: Html?) = uri != null && loadUrl(uri) || html != null && !html.dom.isEmpty() && loadHtml(html)

    private fun setBrowserProgress(value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progress.setProgress(value, true)
        } else {
            progress.progress = value
        }
    }

    private fun createProgressRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                // Reschedules itself every 33 ms while the WebView reports under 100, then hides
                // the bar and resets it to 0 for the next load.
                if (webView.progress >= 100) {
                    progress.gone()
                    setBrowserProgress(0)
                } else {
                    progress.visible()
                    setBrowserProgress(webView.progress)
                    handler.postDelayed(progressRunnable, 33)
                }
            }
        }
    }

    fun handleBackPressed(): Boolean {

        // The current page is popped, then the previous one too, because loadUrl pushes it again.
        // For example, [A, B, C] becomes [A, B] with B shown; with [A] alone, false is returned.
        if (urlStack.size > 1) {
            urlStack.removeAt(urlStack.size - 1)
            val uri = urlStack[urlStack.size - 1]
            // loadUrl pushes the page again
            urlStack.removeAt(urlStack.size - 1)
            loadUrl(uri)
            return true
        } else{
            return false
        }
    }

    fun shareActualUrl() {
        if (urlStack.isEmpty()) {
            return
        }

        val intent = Intent(Intent.ACTION_SEND)
        // Shares the newest entry in urlStack, the last http or https address requested through
        // loadUrl.
        intent.putExtra(Intent.EXTRA_TEXT, urlStack[urlStack.size -1].toString())
        intent.type = "text/plain"

        context?.let {
            it.startActivity(Intent.createChooser(intent, it.getString(R.string.label_share_with)))
        }
    }

    interface HandleCustomUriListener {
        fun handleCustomUri(customUri: Uri)
    }

    companion object {
        const val EXTRA_URL = "ExtraUrl"
        const val EXTRA_HTML = "ExtraHtml"

        fun newInstance(uri: Uri): InAppBrowserFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_URL, uri)
            val fragment = InAppBrowserFragment()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(html: Html): InAppBrowserFragment {
            val args = Bundle()
            // Stored as JSON, matching the Gson parsing in onViewCreated.
            args.putJson(EXTRA_HTML, html)
            val fragment = InAppBrowserFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
