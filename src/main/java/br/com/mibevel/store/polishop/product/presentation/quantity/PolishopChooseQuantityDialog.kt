/*
 * Extends the shared quantity dialog so that stock is fetched before the normal product setup
 * runs. On the first initProduct call with no sku given, it disables the add button, shows the
 * price and image of an available sku, zeroes every seller quantity and adds a loading row to the
 * dialog's list. checkQuantity then asks SearchService for the quantities of all sku ids. On
 * success it writes them into each matching sku, removes the loading row, sets isInitialized and
 * runs the base initProduct. On error the dialog is dismissed.
 */
package br.com.mibevel.store.polishop.product.presentation.quantity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.model.DTOProductQuantity
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductQuantity
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.store.R
import br.com.mibevel.utils.ui.UIColor

class PolishopChooseQuantityDialog(
        context: Context,
        listener: ChooseQuantitySkuDialog.Listener?,
        product: Product,
        type: ChooseQuantitySkuDialog.Type,
        sku: Sku?
) : ChooseQuantitySkuDialog(context, listener, product, type, sku) {

    override fun initProduct(product: Product) {
        // Until stock has been loaded, show a disabled preview and fetch the quantities first
        if (!isInitialized && sku == null) {
            var available = sku
            if (available == null) {
                // Takes the first available sku, otherwise the first sku in the list, so the list
                // must not be empty here.
                available = product.skus.firstOrNull { it.isAvailable() } ?: product.skus[0]!!
            }

            addButton.setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.gray))
            addButton.isEnabled = false

            updatePrice(available)
            updateImage(available)

            // Every seller starts at zero, so no seller keeps an old quantity while the request is
            // pending.
            product.skus?.forEach {
                it.sellers.forEach { seller ->
                    seller.Quantity = 0
                }
            }

            checkQuantity(product)
            return
        }
        isInitialized = true
        super.initProduct(product)
    }

    private val searchService: SearchService
        get() = SearchService.getInstance()

    @SuppressLint("InflateParams")
    private fun checkQuantity(product: Product) {
        // A null id is sent as an empty string, so the request holds exactly one entry per sku.
        val quantity = DTOProductQuantity(product.skus.map { it.id ?: "" })

        val view = PolishopChooseQuantityLoadingView(context)

        views.add(view)
        adapter.notifyDataSetChanged()

        searchService.getProductQuantity(quantity, object : ServiceObserver<ProductQuantity>(ProductQuantity::class.java) {
            override fun onSuccess(data: ProductQuantity) {
                data.products.forEach { productQuantity ->
                    val sku = product.skus?.firstOrNull { it.id == productQuantity.skuId }
                    sku?.apply {
                        // Only the first seller is updated, and negative values are clamped, so -3
                        // is stored as 0.
                        this.sellers[0].Quantity = if (productQuantity.availableQuantity > 0) productQuantity.availableQuantity else 0
                    }
                }

                views.remove(view)
                adapter.notifyDataSetChanged()

                // Set before the base call, so any later initProduct call skips the fetch and goes
                // straight to the base setup.
                isInitialized = true

                super@PolishopChooseQuantityDialog.initProduct(product)
            }

            override fun onError(error: MibevelError) {
                dismiss()
            }
        })
    }

    /**
     * Stays false until quantities arrive, unless initProduct runs with a sku already set.
     */
    private var isInitialized = false

    companion object {
        fun create(params: Any): PolishopChooseQuantityDialog? {
            // Any other argument type yields null instead of a dialog.
            if (params !is ChooseQuantitySkuDialog.BuilderArguments) return null

            return PolishopChooseQuantityDialog(
                    params.context,
                    params.listener,
                    params.product,
                    params.type,
                    params.sku
            )
        }
    }
}
