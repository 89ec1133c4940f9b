/*
 * Search screen that sends typed text, voice results and scanned barcodes to a SearchPresenter,
 * and shows what the presenter returns through SearchContract.View callbacks in a single
 * SearchAdapter list. Each text change asks the presenter for live results, while a submitted
 * query or a tapped text goes to openSearch. Product row actions are delegated to
 * FastGridProductImplement, which shares one CartProductActivityHelper with its OpenProductHelper.
 * Replies from the voice recognizer, the barcode scanner and product screens all return through
 * onActivityResult, where the product helper is consulted first.
 */
package br.com.mibevel.base.search.presentation.search

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.widget.MibevelBarCodeScanner
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.PermissionHelper
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint

import java.util.Locale

class SearchActivity : MibevelBaseActivity(), SearchContract.View, SearchAdapter.Listener, GridProductListener {

    /**
     * Resolved on first access, so it must not be read before setContentView in onCreate; the !!
     * throws if the layout lacks this view.
     */
    private val loading by lazy { findViewById<View>(R.id.search_loading)!! }

    private val cartProductHelper by lazy { CartProductActivityHelper(this) }
    /**
     * The grid implementation and its OpenProductHelper both receive the single lazily created
     * cart helper above.
     */
    private val gridListener by lazy { FastGridProductImplement(this, cartProductHelper, OpenProductHelper(this, cartProductHelper)) }

    private val adapter by lazy { SearchAdapter(this, this) }

    private var search: SearchViewToolbarTint? = null

    /**
     * Built at construction with this activity as its view, but init is only called at the end of
     * onCreate, after the list is wired.
     */
    private var presenter: SearchContract.Presenter = SearchPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_new)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.action_view_search)

        val searchCode = findViewById<View>(R.id.search_code_reader)
        // The scanner button appears only when the store configuration enables barcode scanning;
        // otherwise it is removed from layout.
        if (StoreConfig.getBoolean(ConfigurationEnum.UseBarCodeScanner)) {
            searchCode.visible()
            searchCode.setOnClickListener {
                openBarCodeReader()
            }
        } else {
            searchCode.gone()
        }

        // The list gets its adapter before presenter.init runs, so anything the presenter sets
        // during init reaches an attached adapter.
        findViewById<RecyclerView>(R.id.search_list)?.apply {
            adapter = this@SearchActivity.adapter
            layoutManager = LinearLayoutManager(this@SearchActivity)
        }

        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        // ExternalApis is initialised on every resume and disposed in onPause, pairing the two
        // around the foreground period.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_search))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        // Hides the keyboard before pausing, using the toolbar as the view that anchors the hide
        // request.
        KeyboardHelper.hide(this, toolbar)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_manager, menu)

        // The voice item is optional in the menu; when present it is tinted and launches speech
        // recognition.
        menu?.findItem(R.id.voice_search)?.let {
            tintNavigationIcon(it)
            it.setOnMenuItemClickListener {
                startVoiceListener()
                true
            }
        }

        // The search field opens already expanded; collapsing it closes the whole screen, and
        // returning false vetoes the collapse since the activity is finishing anyway.
        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search)).apply {
            expand()
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    finish()
                    return false
                }

                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    return true
                }
            })
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // A null query is sent as an empty string; returning false leaves the
                    // SearchView's default submit handling in place.
                    presenter.openSearch(query ?: "")
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every keystroke triggers a presenter search; returning true marks the change
                    // as handled.
                    presenter.search(newText ?: "")
                    return true
                }
            })
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The product helper gets the first chance at each result; if it claims the request, no
        // other branch runs.
        if (gridListener.openProductHelper.onActivityResult(requestCode, resultCode, data)) {
            return
        }

        when (requestCode) {
            REQUEST_VOICE_INPUT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                    // Only the first recognition result is used; setQuery without submit fills the
                    // field, which fires the text change listener and so a live search.
                    if (result == null || result.isEmpty()) {
                        return
                    }

                    search?.view?.setQuery(result[0], false)
                }
            }

            REQUEST_READ_BAR_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A reply without the "ean" extra ends handling silently; the branch returns
                    // so the base activity never sees this request code.
                    val ean = data.getStringExtra("ean") ?: return
                    presenter.openSearchByEan(ean)
                }
                return
            }

            else -> {
                // Request codes not handled here fall through to the base activity.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                // Permission is rechecked directly rather than by reading grantResults; if granted
                // the scanner opens at once, otherwise an error dialog explains the camera is
                // required.
                if (PermissionHelper.checkPermission(this, Manifest.permission.CAMERA)) {
                    openBarCodeReader()
                } else {
                    val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
                    dialog.setTitle(R.string.label_required_permission)
                    dialog.setDescription(R.string.required_camera_permission_for_bar_code_reader_description)
                    dialog.show()
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun showSmallLoading() {
        loading.visible()
    }

    override fun dismissSmallLoading() {
        loading.gone()
    }

    /**
     * Recent and popular searches both go through setSeparatedTexts, differing only in the header
     * label passed.
     */
    override fun setRecentSearch(search: List<String>) {
        adapter.setSeparatedTexts(search, getString(R.string.text_latest_searches))
    }

    override fun setPopularSearch(search: List<String>) {
        adapter.setSeparatedTexts(search, getString(R.string.search_popular_searches))
    }

    override fun setProducts(products: List<Product>) {
        adapter.setResultProducts(products)
    }

    override fun setSuggestions(suggestions: List<String>) {
        adapter.setResultTexts(suggestions)
    }

    override fun showSearchResult(criteria: SearchCriteria) {
        RedirectController.redirect(this, ModuleName.RESULT_SEARCH, criteria)
    }

    /**
     * Unlike clickItem, this path opens the product without saving the current query.
     */
    override fun openProduct(product: Product) {
        gridListener.clickItem(product)
    }

    override fun showProductNotFoundError() {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.label_no_products_found)
        dialog.show()
    }

    override fun onClickText(text: String) {
        presenter.openSearch(text)
    }

    override fun clickAddCart(product: Product?) {
        gridListener.clickAddCart(product)
    }

    override fun clickAddList(product: Product?) {
        gridListener.clickAddList(product)
    }

    override fun clickItem(product: Product?) {
        // Records the query currently typed before opening the tapped product.
        presenter.saveSearchQuery(search?.view?.query.toString())
        gridListener.clickItem(product)
    }

    override fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?) {
        gridListener.changeCartQuantity(product, quantity, onSuccess, onError)
    }

    override fun getProductQuantityInCart(product: Product?): Int {
        return gridListener.getProductQuantityInCart(product)
    }

    override fun getProductTotalInCart(product: Product?): Float {
        return gridListener.getProductTotalInCart(product)
    }

    private fun openBarCodeReader() {
        // Without camera permission a request is made instead; the answer arrives in
        // onRequestPermissionsResult, which retries this method.
        if (PermissionHelper.checkPermission(this, Manifest.permission.CAMERA)) {
            startActivityForResult(Intent(this, MibevelBarCodeScanner::class.java), REQUEST_READ_BAR_CODE)
        } else {
            PermissionHelper.checkAndRequestMultiplePermission(this, REQUEST_PERMISSION_CAMERA, listOf(Manifest.permission.CAMERA))
        }
    }

    private fun startVoiceListener() {
        // Asks for free-form speech in the device's default locale, with a prompt shown by the
        // recognizer.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.which_product_search_label))
        try {
            startActivityForResult(intent, REQUEST_VOICE_INPUT)
        } catch (e: ActivityNotFoundException) {
            // No speech recognizer installed; the request is silently ignored
        }
    }

    companion object {
        /**
         * Distinct request codes let onActivityResult and onRequestPermissionsResult route each
         * reply to the right branch.
         */
        const val REQUEST_PERMISSION_CAMERA = 35
        const val REQUEST_VOICE_INPUT = 96
        const val REQUEST_READ_BAR_CODE = 75
    }
}
