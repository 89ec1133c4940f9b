/*
 * Shows a dialog where the user picks one SKU of a product by choosing its variations page by page
 * in a ViewPager, then a quantity, and reports the result through Listener.onSelected.
 * Construction sets the layout and calls init, which fills the title, price and installment labels
 * and then calls initProduct. initProduct builds a ProductVariationTree from the product's ordered
 * variations, creates one widget per variation plus a final quantity widget, and runs
 * updateAllVariations. Each time a widget reports a choice through updateSelection,
 * updateAllVariations walks the tree along the choices made so far and sets selectedSku once every
 * variation is fixed. It also refreshes the remaining widgets' options, price, image and button.
 * Instances come from create, which lets the product module supply a subclass.
 */
package br.com.mibevel.product.dialog

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatDialog
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rd.animation.type.AnimationType

/**
 * The constructor is protected so callers go through create. Subclass overrides of init and
 * initProduct run from this constructor, before the subclass's own properties are initialized.
 */
open class ChooseQuantitySkuDialog @JvmOverloads protected constructor(
    protected val mContext: Context,
    var listener: Listener?,
    protected var product: Product,
    protected val type: ChooseQuantitySkuDialog.Type = Type.CART,
    protected val sku: Sku? = null
) : AppCompatDialog(mContext), MibevelProductVariation.ListenerSimple {

    /**
     * Called from onAddClick only when a SKU is resolved, with the quantity parsed from the last
     * variation widget.
     */
    interface Listener {
        fun onSelected(product: Product, sku: Sku, quantity: Int)
    }

    /**
     * CART labels the button "add" and disables it for an unavailable SKU. SHOPPING_LIST labels it
     * "advance" and keeps it enabled.
     */
    enum class Type {
        CART, SHOPPING_LIST
    }


    /**
     * Filled by ProductVariationTree.generate in initProduct. Each level matches one entry of
     * product.OrderedVarations, in sorted order.
     */
    protected var root: ProductVariationTree = ProductVariationTree.create()
    /**
     * Count returned by generate. It sizes the scratch array that updateAllVariations hands to
     * each widget.
     */
    private var totalVariations = 0

    protected val pager by lazy { findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations) }

    protected val addButton by lazy { findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button) }

    /**
     * When views holds only this many pages (just the quantity widget, as for a single-SKU
     * product), initProduct selects the initial SKU without asking.
     */
    protected var minimumViews = 1
    /**
     * Stays null until every ordered variation is chosen. onAddClick treats null as "selection
     * incomplete".
     */
    protected var selectedSku = sku
    /**
     * Pages shown by the pager. Entries whose visibility is GONE are removed in initProduct, so
     * indices here can drift from indices in variations.
     */
    val views: MutableList<View> = ArrayList()
    /**
     * Keeps every widget in creation order, so index i matches product.OrderedVarations[i], and
     * the last entry is always the quantity widget.
     */
    protected val variations: MutableList<MibevelProductVariation> = ArrayList()

    /**
     * Serves the prebuilt views directly rather than inflating pages.
     */
    val adapter: PagerAdapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun getCount(): Int {
            return views.size
        }

        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page. Without it,
        // pages removed from views or refreshed in place would not be redrawn.
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Property initializers above this block run first, so views, variations and adapter exist
     * when init uses them. setContentView must come before init because every findViewById there
     * depends on it.
     */
    init {
        setContentView(R.layout.dialog_choose_quantity_product)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        init()

        FavoriteCheckboxHelper.init(context, findViewById(R.id.favorite_product_icon), product)
    }

    /**
     * index is the widget's position in variations. Passing index + 1 keeps that choice and all
     * earlier ones fixed and recomputes only the later widgets.
     */
    override fun updateSelection(index: Int) {
        hideWarning()
        updateAllVariations(index + 1, false)
        adapter.notifyDataSetChanged()
        // Jumps to the first page still lacking a selection. If every page has one,
        // variations.size is past the end, and ViewPager clamps it to the last page.
        findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations).currentItem = getNextNonSelectedVariation() ?: variations.size
    }

    /**
     * Overridable setup. It uses the sku argument for the price labels, not selectedSku.
     */
    protected open fun init() {
        if (type == Type.CART)
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.label_add)
        else
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.label_advance)

        findViewById<TextView>(R.id.dialog_choose_quantity_product_title).text = product.name

        // A product without SKUs gets no pages. The dialog closes itself through the else branch.
        if (product.skus != null && product.skus.isNotEmpty()) {
            val pagerView: ViewPager = findViewById(R.id.dialog_choose_quantity_product_view_pager_variations)
            pagerView.adapter = adapter
            initProduct(product)

            findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).setViewPager(pager)
            findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).animationType = AnimationType.FILL
            findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).radius = 7
            findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).padding = 15
            findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).count = variations.size
            findViewById<MibevelPageIndicator>(R.id.dialog_choose_quantity_product_dots_variations).visible()

            // Load price
            val skuItem = sku ?: ProductHelper.getSkuAvailable(product)
            val seller = ProductHelper.getSellerAvailable(skuItem)
            val bestInstallments = seller.BestInstallment
            val listPrice = seller.ListPrice

            // The list price is hidden when it equals the selling price, so a strike-through
            // appears only for a real discount.
            if (listPrice == seller.Price) {
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price).gone()
            } else {
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price).text = PriceFormatter.format(context, listPrice)
            }
            findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price).paintFlags = findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_list_price).paintFlags or
                    Paint.STRIKE_THRU_TEXT_FLAG

            if (bestInstallments == null) {
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_best_installment).gone()
            } else {
                findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_best_installment).text =
                    context.getString(R.string.label_installments_up_to, bestInstallments.count, PriceFormatter.format(context, bestInstallments.value))
            }

            findViewById<View>(R.id.dialog_choose_quantity_close).setOnClickListener {
                dismiss()
            }
        } else {
            // Posting defers the dismiss to the view's message queue instead of calling it while
            // the constructor is still running.
            findViewById<TextView>(R.id.dialog_choose_quantity_product_title).post {
                dismiss()
            }
        }
    }

    /**
     * Starts from the explicit sku, else the first available SKU, else the first SKU. skus must be
     * non-empty, which init checks before calling.
     */
    protected open fun initProduct(product: Product) {
        var newSku = (sku ?: product.skus.firstOrNull { it.isAvailable() }) ?: product.skus[0]

        updatePrice(newSku)
        updateImage(newSku)
        updateButton(newSku)

        // Sort by order
        product.OrderedVarations?.sort()
        totalVariations = ProductVariationTree.generate(
            root,
            product
        )
        // A single SKU needs no variation pages. Only the quantity widget is added, and
        // selectedSku falls back to newSku at the check below.
        if (product.skus.size > 1) {
            product.OrderedVarations?.forEach {
                when {
                    // color variation
                    it.type == 2 -> {
                        // Each widget is given the current variations.size, which equals the
                        // position it takes in variations. This is the value that later comes back
                        // as updateSelection's index.
                        MibevelProductVariationColor(context, product.realId, it, this, variations.size, true, true, true).let {
                            views.add(it)
                            variations.add(it)
                        }
                    }

                    // size variation
                    it.type == 1 -> {
                        MibevelProductVariationSize(context, it, this, variations.size, true, true, true).let {
                            views.add(it)
                            variations.add(it)
                        }
                    }

                    else -> {
                        MibevelProductVariationDefault(context, it, this, variations.size, true, true, true).let {
                            views.add(it)
                            variations.add(it)
                        }
                    }
                }
            }
        }

        MibevelProductVariationQuantity(context, null).let {
            views.add(it)
            variations.add(it)
        }

        // Offset 0 fills every widget from the tree root. canHide true is used only on this first
        // pass.
        updateAllVariations(0, true)

        // updateAllVariations may have reset selectedSku to null, so an explicit sku is restored
        // here.
        if (selectedSku == null) {
            if (sku != null) {
                selectedSku = sku
            } else if (views.size == minimumViews) {
                selectedSku = newSku
            }
        }

        // Only views is pruned. variations keeps hidden widgets so its indices stay aligned with
        // OrderedVarations.
        val iterator = views.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().visibility == View.GONE) iterator.remove()
        }

        adapter.notifyDataSetChanged()

        // Preselects each typed widget from the SKU's variations map, keyed by the type's name,
        // using the first value. The map must hold an entry for every such type, or the !! throws.
        // adapter.count then moves the pager to the last page.
        if (selectedSku != null) {
            variations.forEach {
                val variationType = it.type
                if (variationType != null) {
                    val list = selectedSku!!.variations!![variationType.name]!!
                    it.setSelected(list[0])
                }
            }
            pager.currentItem = adapter.count
        }

        findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setOnClickListener { onAddClick() }
    }

    /**
     * True only when the first seller has Quantity > 0 and Price > 0. A null sku, null sellers or
     * empty sellers gives false.
     */
    private fun isAvailable(sku: Sku?): Boolean {
        return sku?.sellers?.let { return@let !it.isNullOrEmpty() && it[0].Quantity > 0 && it[0].Price > 0 } ?: false
    }

    /**
     * orderOffset is how many leading widgets keep their current selection. Example with color and
     * size: offset 1 walks root → chosen color and refills only size. Offset 2 walks to the chosen
     * size, sets selectedSku from that node and leaves no widgets to refill.
     */
    private fun updateAllVariations(orderOffset: Int, canHide: Boolean) {
        var node = root
        var sku: Sku

        for (i in 0 until orderOffset) {
            // variations has one more entry than OrderedVarations (the quantity widget), so the
            // offset can exceed the tree depth.
            if (i >= product.OrderedVarations.size) {
                break
            }

            // Stops walking at the first selection with no matching child. node stays at the
            // deepest match.
            val n = node.getNode(variations[i].selected)

            if (n == null) {
                break
            }

            node = n
        }

        // Reached when every ordered variation is chosen. The node's SKU becomes the selection and
        // drives image, price and button.
        if (orderOffset == product.OrderedVarations.size) {
            selectedSku = node.sku
            sku = node.sku
            updateImage(sku)
            sku = node.sku
            updatePrice(sku)
            updateButton(sku)
        } else {
            selectedSku = null
        }

        val nodeList = ArrayList<ProductVariationTree>()
        nodeList.add(node)

        var index: Int
        // Scratch array reused for every level. nodeIndex restarts at 0 per level, but the array
        // is not cleared between levels.
        val node1Array = arrayOfNulls<ProductVariationTree>(this.totalVariations)

        // Minus one excludes the trailing quantity widget, which has no tree level.
        val variationsSize = variations.size - 1

        for (variation in orderOffset until variationsSize) {

            // only the first variation after the offset updates the price
            var firstAvailable = variation != orderOffset
            // Each level rescans nodeList from its start but only up to the size captured here.
            // The type check below keeps only nodes whose children belong to this level, and their
            // children are appended for the next level.
            var nodeIndex = 0
            var nodeCounter = 0
            val nodeSize = nodeList.size

            while (nodeCounter < nodeSize) {
                if (nodeList[nodeCounter].childsSize == 0) {
                    nodeCounter++
                    continue
                }

                if (nodeList[nodeCounter].getNode(0).type == product.OrderedVarations[variation]) {
                    index = 0
                    val size = nodeList[nodeCounter].childsSize

                    while (index < size) {
                        // On the first refreshed level, the first child with an available SKU sets
                        // the shown price.
                        if (!firstAvailable && isAvailable(nodeList[nodeCounter].getNode(index).sku)) {
                            sku = nodeList[nodeCounter].getNode(index).sku

                            updatePrice(sku)
                            firstAvailable = true
                        }

                        node1Array[nodeIndex++] = nodeList[nodeCounter].getNode(index)
                        nodeList.add(nodeList[nodeCounter].getNode(index))
                        index++
                    }
                }
                nodeCounter++
            }

            // The second argument marks the level directly after the fixed choices. A true result
            // restarts the pass one level deeper and ends this loop.
            if (this.variations[variation].updateList(node1Array, variation == orderOffset, canHide)) {
                updateAllVariations(orderOffset + 1, canHide)
                break
            }
        }
    }

    /**
     * Shows the first seller's price. A missing seller or a price of zero shows the out-of-stock
     * text instead.
     */
    protected fun updatePrice(sku: Sku) {
        if (sku.sellers != null && (sku.sellers?.isNotEmpty() == true) && sku.sellers!![0].Price != 0.0f)
            findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price).text = PriceFormatter.format(context, sku.sellers!![0].Price)
        else {
            findViewById<MibevelTextView>(R.id.dialog_choose_quantity_product_price).setText(R.string.error_product_out_of_stock)
        }
    }


    /**
     * Re-applies color, enabled state and label every call, so moving from an unavailable SKU back
     * to an available one restores the normal button.
     */
    protected fun updateButton(sku: Sku) {
        if (type != Type.SHOPPING_LIST && !sku.isAvailable()) {
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button)
                .setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.gray))

            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).isEnabled = false
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.error_product_out_of_stock)
        } else {
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setColor(UIColor.BUY)
            findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).isEnabled = true

            if (type == Type.CART)
                findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.label_add)
            else
                findViewById<MibevelButton>(R.id.dialog_choose_add_cart_button).setText(R.string.label_advance)
        }
    }

    protected fun updateImage(sku: Sku) {
        // Takes the first image with a URL or a tag. A direct URL wins over a tag, whose #width#
        // and #height# placeholders are filled with 950.
        val image = sku.images?.firstOrNull { it.ImageUrl != null || it.ImageTag != null }
        val url: String? = if (!TextUtils.isEmpty(image?.ImageUrl))
            image?.ImageUrl
        else if (!TextUtils.isEmpty(image?.ImageTag)) {
            image?.ImageTag!!.replace("#width#", "950").replace("#height#", "950")
        } else {
            null
        }

        // With no usable image the view keeps its previous picture. Otherwise the progress bar
        // shows and the old image is cleared until Glide reports back.
        url?.let {
            findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar).visible()
            findViewById<ImageView>(R.id.dialog_choose_quantity_product_image).setImageDrawable(null)
            Glide.with(context)
                .load(it)
                .listener(object : RequestListener<Drawable> {
                    // Returning false from both callbacks lets Glide continue its normal handling
                    // of the target.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar).gone()
                        findViewById<ImageView>(R.id.dialog_choose_quantity_product_image).setImageResource(R.drawable.product_error)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        findViewById<ProgressBar>(R.id.dialog_choose_quantity_product_progressbar).gone()
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.dialog_choose_quantity_product_image))
        }
    }

    /**
     * This returns the first index into views whose selection is null or empty, or null if all are
     * filled. Every entry in views must be a MibevelProductVariation or the cast throws.
     */
    private fun getNextNonSelectedVariation() = views.map { it as MibevelProductVariation }.foldIndexed<MibevelProductVariation, Int?>(null) { index, last, view ->
        last ?: if (view.selected.isNullOrEmpty()) index else null
    }

    /**
     * The scroll is posted so it runs after the warning becomes visible and the layout includes
     * it.
     */
    private fun showWarning() {
        findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations).visible()
        findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations).post {
            findViewById<ScrollView>(R.id.dialog_choose_quantity_product_scroll_view).fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun hideWarning() {
        findViewById<TextView>(R.id.dialog_choose_quantity_product_warning_variations).gone()
    }

    /**
     * With no resolved SKU, the warning shows and the pager jumps to the first unfilled page.
     * Otherwise the last widget's selection must parse as an Int, or toInt throws.
     */
    protected open fun onAddClick() {
        KeyboardHelper.hide(context, pager)

        if (selectedSku == null) {
            showWarning()
            findViewById<ViewPager>(R.id.dialog_choose_quantity_product_view_pager_variations).currentItem = getNextNonSelectedVariation() ?: adapter.count
        } else {
            listener?.onSelected(product, selectedSku!!, variations.last().selected.toInt())
        }
    }


    /**
     * Bundles the create arguments into one object that is passed to the module's createObject
     * under the builder key.
     */
    data class BuilderArguments(
        @get:JvmName("getContext")
        val context: Context,
        @get:JvmName("getListener")
        val listener: Listener?, @get:JvmName("getProduct")
        val product: Product,
        @get:JvmName("getType")
        val type: Type,
        @get:JvmName("getSku")
        val sku: Sku?
    )

    companion object {
        const val CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER = "CreateChooseQuantitySkuDialogBuilder"

        /**
         * Asks the PRODUCT module for an instance under CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER.
         * A missing module, a null result or an object of another type falls back to this class.
         */
        @JvmOverloads
        @JvmStatic
        fun create(
            context: Context, listener: Listener?, product: Product,
            type: Type = Type.CART,
            sku: Sku? = null
        ): ChooseQuantitySkuDialog {
            val arguments = BuilderArguments(context, listener, product, type, sku)
            return Controller.getModuleInterface(ModuleName.PRODUCT)?.createObject(CREATE_CHOOSE_QUANTITY_SKU_DIALOG_BUILDER, arguments) as? ChooseQuantitySkuDialog
                ?: ChooseQuantitySkuDialog(context, listener, product, type, sku)
        }
    }

}
