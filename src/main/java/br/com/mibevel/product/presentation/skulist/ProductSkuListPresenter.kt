/*
 * Keeps three pieces of state in step: skus and quantities are parallel by index, and shown maps
 * each visible row to an index in skus. init loads the SKUs, zeroes the quantities and shows every
 * row. filter rebuilds shown, and changeSkuQuantity goes through it. updateTotal and addToCart
 * look at every SKU, shown or not.
 */
package br.com.mibevel.product.presentation.skulist

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.search.manager.SearchManager
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.reflect.TypeToken

/**
 * The kit SKUs of a product: the SKUs sharing the relation code that the product's specification
 * named by the store's enableProductRelatedSearch holds. Keeps a quantity per SKU, the total, and
 * adds every SKU with a quantity to the cart at once.
 */
class ProductSkuListPresenter(private val view: ProductSkuListContract.View) : ProductSkuListContract.Presenter {

    /**
     * Set by init, so init must run before reinitialize or addToCart.
     */
    private lateinit var product: Product
    private var skus: List<Sku> = emptyList()
    private var quantities: MutableList<Int> = mutableListOf()
    /** Indexes into skus of the rows shown, in their order. */
    private var shown: List<Int> = emptyList()

    override fun init(product: Product) {
        this.product = product
        // When there is no such specification, the relation code is empty and is still sent.
        val relationCode = product.specifications?.get(StoreConfig.getString(ConfigurationEnum.enableProductRelatedSearch)) ?: ""

        view.showLoadingDialog()
        SearchManager.getInstance().getRelatedSku(relationCode, object : ServiceObserver<List<Sku>>(object : TypeToken<List<Sku>>() {}.type) {
            override fun onSuccess(result: List<Sku>) {
                view.dismissLoadingDialog()
                skus = result
                // Each successful load, including reinitialize, resets every quantity to 0.
                quantities = MutableList(result.size) { 0 }
                filter("")
                updateTotal()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showInitConnectionError()
            }
        })
    }

    override fun reinitialize() {
        init(product)
    }

    override fun filter(query: String) {
        // The match ignores case. A SKU without a name matches only the empty query.
        shown = skus.indices.filter { (skus[it].name ?: "").contains(query, true) }

        if (shown.isEmpty() && query.isNotEmpty()) {
            // The list is not replaced here, so the view keeps its last rows.
            view.showEmptySearchResult()
            return
        }
        // Quantities are read from the full list, so a value set before filtering shows again.
        view.setSkuList(shown.map { Pair(quantities[it], skus[it]) }.toMutableList())
    }

    override fun changeSkuQuantity(position: Int, quantity: Int) {
        if (position !in shown.indices) return
        // For example, with shown [2, 5], row 1 sets quantities[5].
        quantities[shown[position]] = quantity
        updateTotal()
    }

    override fun addToCart() {
        // Every SKU with a quantity is sent, including those that a filter hides.
        val items = skus.indices
                .filter { quantities[it] > 0 }
                .map { Triple(product, skus[it], quantities[it]) }

        view.showLoadingDialog()
        CartManager.addProducts(MibevelApplication.getInstance(), items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                view.onAddProductSuccess()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    private fun updateTotal() {
        var total = 0f
        // Each SKU adds its first seller's price times its quantity; a SKU with no seller adds 0.
        // For example, prices 10 and 2.5 with quantities 2 and 4 give a total of 30.
        skus.forEachIndexed { i, sku ->
            total += (sku.sellers.firstOrNull()?.Price ?: 0f) * quantities[i]
        }
        view.setTotalPrice(total)
        view.setAddToCartEnable(quantities.any { it > 0 })
    }
}
