/*
 * Feeds a RecyclerView of search suggestions from one flat list of SearchAutoComplete entries,
 * with search results at the front and an optional titled block of tips after them.
 * setResultProducts and setResultTexts replace only the results, setSeparatedTexts replaces only
 * the title and tips, and each call redraws the whole list. getItemViewType maps each entry's type
 * and product to one of three holders, and onCreateViewHolder picks the layout for it. Product
 * rows with cart controls look up quantities on a background HandlerThread that starts with the
 * adapter, then post the answer back to their view.
 */
package br.com.mibevel.base.search.presentation.search

import android.os.Handler
import android.os.HandlerThread
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.product.widget.SmallProductView
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchAutoComplete
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import com.bumptech.glide.Glide

class SearchAdapter(private val listener: SearchAdapter.Listener, private val gridListener: GridProductListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_SEPARATOR = 0
        const val TYPE_PRODUCT = 1
        const val TYPE_TEXT = 2

        /**
         * Read once, on first use, and shared by every adapter and product holder; it both sets
         * the image view's visibility and gates image loading.
         */
        private val isShowProductImageEnabled: Boolean by lazy { brandMibevel().boolean("show_suggestions_product_image_enabled") }
    }

    /**
     * Read once per adapter, on the first product row; when true, product rows use the layout with
     * cart controls instead of the plain name-and-image row.
     */
    private val isAddProductEnabled: Boolean by lazy { brandMibevel().boolean("add_product_enabled") }
    private val items: MutableList<SearchAutoComplete> = mutableListOf()
    /**
     * Started in init so its looper exists before any FullProductHolder posts to it; every holder
     * this adapter creates shares this one thread.
     */
    private val thread: HandlerThread = HandlerThread(this::class.java.simpleName)

    init {
        thread.start()
    }

    interface Listener {
        fun onClickText(text: String)
    }

    interface SearchAutoCompleteView {
        fun setSac(sac: SearchAutoComplete, listener: Listener)
    }

    class FullProductHolder(view: View, private val thread: HandlerThread) : SimpleProductHolder(view) {
        val productView: SmallProductView by lazy { view.findViewById<SmallProductView>(R.id.search_product_view)!! }

        override fun setProduct(product: Product) {
            super.setProduct(product)
            this.productView.setProduct(product)
            this.productView.listener = object : SmallProductView.Listener {
                override fun onAddProductClick() {
                    // The listener is read at click time, so the GridProductListener that
                    // onBindViewHolder assigns after setSac is still the one called.
                    this@FullProductHolder.listener?.clickAddCart(product)
                }

                override fun onChangeQuantity(quantity: Int) {
                    // Both trailing callbacks refresh the shown quantity, so the view re-reads the
                    // cart whichever one changeCartQuantity invokes.
                    this@FullProductHolder.listener?.changeCartQuantity(product, quantity, {
                        this@FullProductHolder.updateQuantity(product)
                    }) {
                        this@FullProductHolder.updateQuantity(product)
                    }
                }
            }
        }

        fun updateQuantity(product: Product?) {
            // Only products with exactly one sku get a quantity; a null product, null skus, or two
            // or more skus leave the view unchanged.
            if (!(product == null || product.skus == null || product.skus!!.size != 1))
                // The cart lookup runs on the adapter's background thread, and the result is
                // posted back to productView so setQuantity runs on the view's own thread.
                Handler(this.thread.looper).post {
                    val quantity = this@FullProductHolder.listener!!.getProductQuantityInCart(product)

                    this@FullProductHolder.productView.post { this@FullProductHolder.productView.setQuantity(quantity) }
                }
        }
    }

    open class SimpleProductHolder(view: View) : RecyclerView.ViewHolder(view), SearchAutoCompleteView {
        val name: TextView? by lazy { view.findViewById<TextView>(R.id.search_auto_complete_text) }
        val image: ImageView? by lazy { view.findViewById<ImageView>(R.id.search_auto_complete_image) }
        var listener: GridProductListener? = null

        init {
            // Visibility is set once, when the holder is created, from the shared flag, and is not
            // revisited on each bind.
            if (isShowProductImageEnabled)
                image?.visible()
            else
                image?.gone()
        }

        override fun setSac(sac: SearchAutoComplete, listener: Listener) {
            this.setProduct(sac.product)
        }

        open fun setProduct(product: Product) {
            this.itemView.setOnClickListener { this.listener?.clickItem(product) }
            this.name?.text = product.name

            if (isShowProductImageEnabled && image != null) {
                // Example: if the dimension resolves to 120 px, both #width# and #height# in the
                // first non-empty ImageTag become "120".
                val size = image!!.context.resources.getDimensionPixelSize(R.dimen.small_product_view_image_size).toString()
                val sku = product.skus.firstOrNull()
                val imageTag = sku?.images?.firstOrNull { it.ImageTag.isNullOrEmpty().not() }?.ImageTag?.replace("#width#", size)?.replace("#height#", size)
                // Prefer the sized image tag; fall back to the first plain image URL
                val image = if (imageTag.isNullOrEmpty().not()) imageTag else sku?.images?.firstOrNull { it.ImageUrl.isNullOrEmpty().not() }?.ImageUrl ?: imageTag

                // When neither a tag nor a URL is found, image is null and Glide is not called.
                image?.let {
                    Glide.with(this@SimpleProductHolder.image!!).load(it).into(this@SimpleProductHolder.image!!)
                }
            }
        }
    }

    class TextHolder(view: View) : RecyclerView.ViewHolder(view), SearchAutoCompleteView {
        val text: TextView by lazy { view.findViewById<TextView>(R.id.search_auto_complete_text)!! }

        init {
            // TYPE_TEXT reuses the simple product layout, so its image view is hidden here.
            view.findViewById<View>(R.id.search_auto_complete_image)?.gone()
        }

        override fun setSac(sac: SearchAutoComplete, listener: Listener) {
            this.text.text = sac.name
            // Every setter below that builds text entries sets name, which the !! relies on.
            this.itemView.setOnClickListener { listener.onClickText(sac.name!!) }
        }
    }

    class SeparatorHolder(view: View) : RecyclerView.ViewHolder(view), SearchAutoCompleteView {
        val text: TextView by lazy { view.findViewById<TextView>(R.id.search_auto_complete_text)!! }

        /**
         * Section titles get no click handler.
         */
        override fun setSac(sac: SearchAutoComplete, listener: Listener) {
            this.text.text = sac.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_SEPARATOR -> SeparatorHolder(inflater.inflate(R.layout.adapter_search_auto_complete_section, parent, false))
            TYPE_PRODUCT -> if (this.isAddProductEnabled) FullProductHolder(inflater.inflate(R.layout.adapter_search_product, parent, false), this.thread)
            else SimpleProductHolder(inflater.inflate(R.layout.adapter_search_auto_complete_simple_product, parent, false))
            TYPE_TEXT -> TextHolder(inflater.inflate(R.layout.adapter_search_auto_complete_simple_product, parent, false))
            else -> throw RuntimeException("Unexpected view type")
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    // Item types: 0 = search result, 1 = tip, 2 = section title
    override fun getItemViewType(position: Int): Int {
        return when (this.items[position].type) {
            // A type-0 entry without a product comes from setResultTexts and is shown as plain
            // clickable text.
            0 -> if (this.items[position].product != null) TYPE_PRODUCT else TYPE_TEXT
            2 -> TYPE_SEPARATOR
            else -> TYPE_TEXT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // setSac runs before the grid listener is assigned; product click handlers read it only
        // when clicked.
        if (holder is SearchAutoCompleteView) holder.setSac(this.items[position], this.listener)
        if (holder is SimpleProductHolder) holder.listener = this.gridListener
    }

    fun setSeparatedTexts(texts: List<String>?, title: String) {
        // Clears every non-result entry, both the old title and the old tips, so repeated calls do
        // not stack sections; with null texts it only clears them.
        removeAllTips()

        texts?.let {
            val separator = SearchAutoComplete()
            separator.name = title
            separator.type = 2
            // The title and tips go at the end, after any results.
            this.items += separator

            this.items += it.map { text ->
                val sac = SearchAutoComplete()
                sac.name = text
                sac.type = 1

                sac
            }
        }

        this.notifyDataSetChanged()
    }

    fun setResultProducts(products: List<Product>) {
        removeAllNonTips()
        // Inserting at index 0 keeps results ahead of any tips section. Example: items [P1, title,
        // tip] and new products [P2, P3] become [P2, P3, title, tip].
        this.items.addAll(0, products.map { product ->
            val sac = SearchAutoComplete()
            sac.product = product
            sac.type = 0

            sac
        })

        this.notifyDataSetChanged()
    }

    fun setResultTexts(texts: List<String>) {
        removeAllNonTips()
        // Products and text results share type 0, so this also drops earlier product results, and
        // vice versa.
        this.items.addAll(0, texts.map {
            val sac = SearchAutoComplete()
            sac.name = it
            sac.type = 0

            sac
        })

        this.notifyDataSetChanged()
    }

    private fun removeAllNonTips() {
        // filter copies the matches into a new list first, so removing from items does not change
        // the collection being iterated.
        this.items.filter { it.type == 0 }.forEach { items.remove(it) }
    }

    private fun removeAllTips() {
        // Drops both tips (type 1) and section titles (type 2), that is, everything that is not a
        // result.
        this.items.filter { it.type != 0 }.forEach { items.remove(it) }
    }
}
