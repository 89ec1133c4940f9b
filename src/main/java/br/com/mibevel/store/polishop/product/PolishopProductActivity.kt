/*
 * Product screen that checks live stock for the product's SKUs and blocks buying until the result
 * arrives. On creation it asks the presenter for stock, then disables and grays the buy button.
 * The presenter toggles the loadingStock flag through showLoadingStock and dismissLoadingStock;
 * the flag stops variations from being enabled, swaps the buy-error dialog, and shows or hides a
 * gray progress overlay added to each variation view. When quantities arrive, checkSkus writes
 * them onto the SKUs, rebuilds the variation tree and refreshes the variations and buy button.
 */
package br.com.mibevel.store.polishop.product

import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.RelativeLayout
import br.com.mibevel.base.ProductActivity
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ProductQuantityItem
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.store.R
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class PolishopProductActivity : ProductActivity(), PolishopProductContract.View {
    /**
     * True only between showLoadingStock and dismissLoadingStock, which the presenter calls around
     * its stock request.
     */
    var loadingStock = false
    /**
     * Overlays created by addProgressToView; showLoadingStock only affects overlays already in
     * this list.
     */
    var progressViewList = mutableListOf<RelativeLayout>()
    var presenter: PolishopProductContract.Presenter = PolishopProductPresenter(this)


    override fun createScreen() {
        super.createScreen()
        presenter.checkStock(product?.skus)
        buyButton.isEnabled = false
        buyButton.setCustomColor(ContextCompat.getColor(this, R.color.gray))
    }

    /**
     * Any true availableQuantity makes the product available, and an empty list leaves it
     * unavailable.
     */
    override fun checkSkus(productQuantityList: MutableList<ProductQuantityItem>) {
        val canShowSingleVariation =
            StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.canShowSingleVariation)
        var somethingAvailable = false

        productQuantityList.forEach { productQ ->
            somethingAvailable = somethingAvailable or (productQ.availableQuantity > 0)
            // Only the first SKU with a matching id is updated, and SKUs missing from the list
            // keep their earlier quantity.
            product?.skus?.firstOrNull { productQ.skuId == it.id }?.apply {
                // Writes into the first seller, so each matched SKU needs at least one seller; a
                // negative quantity such as -3 is stored as 0.
                sellers[0].Quantity = if (productQ.availableQuantity > 0) productQ.availableQuantity else 0
            }
        }

        product.availability = somethingAvailable

        product.let {
            // Rebuilds the variation tree so each SKU's node reflects the predicate after the
            // quantities above were written.
            ProductVariationTree.update(root, product) { sku -> sku.isAvailable() }

            if (root != null) updateAllVariations(0, canShowSingleVariation)
            updateBuyButtonState()
        }
    }

    override fun addVariations(hideSeparator: Boolean): Boolean {
        val res = super.addVariations(hideSeparator)

        variations?.forEach {
            // Only these three variation types get a loading overlay; other variation views are
            // left unchanged.
            if (it is MibevelProductVariationDefault || it is MibevelProductVariationColor || it is MibevelProductVariationSize) {
                addProgressToView(it as RelativeLayout)
            }
        }
        return res
    }

    override fun updateAllVariations(orderOffset: Int, canHideSingleVariation: Boolean) {
        // Set before delegating so the base update sees the current loading state: no variation
        // can be enabled while stock is being checked.
        canEnableVariation = !loadingStock
        super.updateAllVariations(orderOffset, canHideSingleVariation)
    }

    override fun showDialogOnBuyError() {
        // A buy attempt during the stock check shows a "checking stock" dialog instead of the base
        // error.
        if (loadingStock) {
            val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
            dialog.title = getString(R.string.stock_check)
            dialog.description = getString(R.string.dialog_checking_stock)
            dialog.setOkText(android.R.string.ok)
            dialog.show()
        } else {
            super.showDialogOnBuyError()
        }
    }


    override fun showLoadingStock() {
        loadingStock = true
        progressViewList.forEach { it.visible() }
    }

    override fun dismissLoadingStock() {
        loadingStock = false
        progressViewList.forEach { it.gone() }
    }

    /**
     * Builds a hidden overlay with a centered spinner inside the given variation view, and
     * registers it so it can be shown while stock loads.
     */
    private fun addProgressToView(variationView: RelativeLayout) {
        var relativeLayoutParams: RelativeLayout.LayoutParams? = null

        val layout = RelativeLayout(this)
        val bar = ProgressBar(this)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        bar.layoutParams = params

        // Size the overlay to the variation view once it has been measured
        variationView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = variationView.height
                // The variation view has no height until it is measured. The null check makes the
                // sizing and addView run only once, even though the listener fires on every later
                // layout pass. Until then, the overlay holds no spinner.
                if (height > 0 && relativeLayoutParams == null) {
                    relativeLayoutParams =
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    layout.layoutParams = relativeLayoutParams
                    layout.addView(bar)
                }
            }

        })

        layout.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.light_gray, null))
        // 180 of 255 leaves the gray about 70% opaque, so the variation stays faintly visible
        // underneath.
        layout.background.alpha = 180
        bar.indeterminateDrawable.setColorFilter(
            ResourcesCompat.getColor(resources, R.color.whiteColor, null),
            PorterDuff.Mode.MULTIPLY
        )

        variationView.addView(layout)
        // Starts hidden; showLoadingStock makes it visible.
        layout.gone()
        progressViewList.add(layout)
    }

}
