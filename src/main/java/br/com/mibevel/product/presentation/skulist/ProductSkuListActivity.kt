/*
 * Lists a product's SKUs so the user can pick quantities, shows the running total, and adds the
 * selection to the cart. The activity is the passive view of a presenter: onCreate decodes the
 * product, wires the adapter and button, then calls presenter.init. The presenter answers through
 * setSkuList, setTotalPrice, setAddToCartEnable, showInitConnectionError, showEmptySearchResult
 * and onAddProductSuccess. Quantity changes from the adapter and text from the toolbar search flow
 * back into the presenter. searchEnabled keeps the search item's visibility right whether the menu
 * is built before or after the list loads.
 */
package br.com.mibevel.product.presentation.skulist

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import br.com.mibevel.product.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.gson.Gson

class ProductSkuListActivity : MibevelBaseActivity(), ProductSkuListContract.View,
        ProductSkuListAdapter.Listener {

    companion object {
        /**
         * Callers must put the product here as a JSON string; without a usable value onCreate
         * finishes the screen.
         */
        const val EXTRA_PRODUCT = "ExtraProduct"
    }

    /**
     * Assigned in onCreate only after the product decodes, so code reached through the presenter
     * after init can rely on it.
     */
    private lateinit var adapter: ProductSkuListAdapter
    /**
     * Null until onCreateOptionsMenu runs, which is why the view callbacks reach the menu item
     * through safe calls.
     */
    private var search: SearchViewToolbarTint? = null
    /**
     * Remembers whether search should show, so a menu created after setSkuList or
     * showInitConnectionError starts in the matching state.
     */
    private var searchEnabled = false

    /**
     * Built during construction with this activity as its view.
     */
    private val presenter: ProductSkuListContract.Presenter =
            ProductSkuListPresenter(this)

    /**
     * Lazy lookups like this one resolve on first use, which must come after setContentView in
     * onCreate.
     */
    private val list: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.sku_list)
    }

    private val total: TextView by lazy {
        findViewById<TextView>(R.id.sku_list_total)
    }

    private val addToCart: MibevelButton by lazy {
        findViewById<MibevelButton>(R.id.sku_list_add_to_cart)
    }

    private val placeHolder: MibevelPlaceHolder by lazy {
        findViewById<MibevelPlaceHolder>(R.id.sku_list_placeholder)
    }

    private val content: View by lazy {
        findViewById<View>(R.id.sku_list_content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sku_list)
        setTitle(R.string.product_sku_list_title)
        setDisplayHomeAsUpEnabled(true)

        // The product arrives as JSON; a malformed extra closes the screen
        val product: Product? = try {
            // A missing extra becomes an empty string, which Gson parses to null, so a missing
            // extra and a malformed one both end in finish.
            Gson().fromJson(intent.getStringExtra(EXTRA_PRODUCT) ?: "", Product::class.java)
        } catch (e: Exception) {
            null
        }

        if (product == null) {
            // The return keeps the code below from running without an adapter.
            finish()
            return
        }

        adapter = ProductSkuListAdapter(product, this)

        // Starts at zero with the button disabled until the presenter reports a selection.
        total.text = PriceFormatter.format(this, 0f)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(this)
        setAddToCartEnable(false)

        addToCart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.addToCart()
            }
        })

        // Called last so any callback the presenter makes finds the adapter, list and button
        // ready.
        presenter.init(product)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_only, menu)

        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search)).apply {

            // Stays hidden until a list has loaded.
            if (!searchEnabled) {
                item.isVisible = false
            }

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Filters on every keystroke; a null text is treated as an empty query.
                    presenter.filter(newText ?: "")
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submit adds nothing, since filtering already happened while typing.
                    return false
                }
            })

            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    // Clearing the query on collapse restores the full list; returning true lets
                    // the collapse proceed.
                    presenter.filter("")
                    return true
                }

                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    return true
                }
            })
        }
        return true
    }

    override fun setAddToCartEnable(enable: Boolean) {
        addToCart.isEnabled = enable

        if (enable) {
            addToCart.setColor(UIColor.BUY)
        } else {
            // The disabled look swaps UIColor.BUY for the disabled_item color.
            addToCart.setColor(
                    4,
                    ContextCompat.getColor(this, R.color.disabled_item)
            )
        }
    }

    override fun setTotalPrice(price: Float) {
        total.text = PriceFormatter.format(this, price)
    }

    override fun setSkuList(items: MutableList<Pair<Int, Sku>>) {
        // A loaded list turns search on and replaces any placeholder with the content.
        searchEnabled = true
        search?.item?.isVisible = true
        content.visible()
        placeHolder.gone()

        adapter.setItems(items)

    }

    override fun showInitConnectionError() {
        // Search is turned off after a failed load, and the placeholder's button retries through
        // reinitialize.
        searchEnabled = false
        search?.item?.isVisible = false
        content.gone()
        placeHolder.visible()
        placeHolder.apply {
            setImageDrawable(
                    ContextCompat.getDrawable(
                            this@ProductSkuListActivity,
                            R.drawable.base_placeholder_generic
                    )
            )
            setTitle(R.string.placeholder_sku_list_connection_error_title)
            setSubtitle(R.string.placeholder_sku_list_connection_error_subtitle)
            setButtonText(R.string.placeholder_connection_error_button)
            setButtonOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    presenter.reinitialize()
                }
            })
        }
    }

    /**
     * Search stays enabled here, so the user can change the query and get results back.
     */
    override fun showEmptySearchResult() {
        content.gone()
        placeHolder.visible()
        placeHolder.apply {
            setImageDrawable(
                    ContextCompat.getDrawable(
                            this@ProductSkuListActivity,
                            R.drawable.base_placeholder_search
                    )
            )
            setTitle(R.string.placeholder_sku_list_empty_search_title)
            setSubtitle(R.string.placeholder_sku_list_empty_search_subtitle)
            setButtonText(null)
        }
    }

    override fun onAddProductSuccess() {
        // RESULT_OK tells the calling screen the product was added before this one closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onChangeQuantity(position: Int, quantity: Int) {
        // Adapter callback; the row position and new quantity pass unchanged to the presenter,
        // which recomputes the state.
        presenter.changeSkuQuantity(position, quantity)
    }
}
