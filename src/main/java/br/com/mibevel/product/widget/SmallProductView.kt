/*
 * A product card for lists that shows the name, image, price and a struck-through list price, plus
 * either an add-to-cart button or a quantity stepper. setProduct chooses a SKU and a seller,
 * decides which control is shown and whether buying is allowed, builds the image URL and formats
 * the prices. Clicks and stepper changes go out through Listener; the view receives the stepper
 * callback itself and forwards it. The button text starts from store config or a default string
 * and can be replaced later with setButtonText.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SmallProductView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), MutableQuantityButton.OnQuantityChanged {

    /**
     * When no listener is set, clicks and quantity changes are dropped.
     */
    var listener: Listener? = null

    /**
     * These lazy lookups resolve after init inflates the layout; the !! throws if an id is missing
     * from it.
     */
    private val addToCartButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.small_product_add_to_cart)!! }
    val addToCartQuantityButton: MutableQuantityButton by lazy { findViewById<MutableQuantityButton>(R.id.small_product_add_quantity)!! }
    private val image: ImageView by lazy { findViewById<ImageView>(R.id.small_product_image)!! }
    private val name: TextView by lazy { findViewById<TextView>(R.id.small_product_name)!! }
    private val price: TextView by lazy { findViewById<TextView>(R.id.small_product_price)!! }
    private val listPrice: TextView by lazy { findViewById<TextView>(R.id.small_product_list_price)!! }

    /**
     * Set while the object is built, before init inflates the layout.
     */
    private var buyButtonText: String = getDefaultButtonText()

    init {
        inflate(context, R.layout.widget_small_product, this)
        addToCartQuantityButton.onQuantityChanged = this
        addToCartButton.setOnClickListener { listener?.onAddProductClick() }
        // Adds strike-through to the existing paint flags without clearing the others.
        listPrice.paintFlags = listPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        addToCartButton.setText(buyButtonText)
        addToCartQuantityButton.setText(buyButtonText)
    }

    override fun onQuantityChanged(quantity: Int) {
        listener?.onChangeQuantity(quantity)
    }

    @JvmOverloads
    fun setProduct(product: Product, sku: Sku? = null) {
        // Chooses the given SKU, else the first available one, else the first of any kind; it is
        // null only when the product has no SKUs.
        var skuSelected = sku ?: product.skus.firstOrNull { it.isAvailable() }
        if (skuSelected == null) skuSelected = product.skus.firstOrNull()

        name.text = product.name
        // A given SKU's name replaces the product name.
        if (sku != null) {
            name.text = sku.name
        }

        // If no sku was given and the product has more than 1 sku, show the add to cart button instead of the quantity button
        if (sku == null && product.skus.size != 1) {
            visible(addToCartButton)
            gone(addToCartQuantityButton)
        } else {
            gone(addToCartButton)
            visible(addToCartQuantityButton)
        }

        // Prefers a seller with stock; otherwise it takes the first seller, even one with zero
        // quantity.
        var availableSeller: Seller? = skuSelected?.sellers?.firstOrNull { it.Quantity > 0 }
        if (availableSeller == null) availableSeller = skuSelected?.sellers?.firstOrNull()
        // Example: the SKU is available but the seller's Price is 0f, so the button is shown
        // disabled and the price area reads out of stock.
        if (skuSelected == null || availableSeller == null || !skuSelected.isAvailable() || availableSeller.Price == 0f) {
            // Disabled because we dont have an item to send to the API
            visible(addToCartButton)
            gone(addToCartQuantityButton)

            price.setText(R.string.error_product_out_of_stock)
            addToCartButton.setEnabled(false)
            addToCartButton.setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.disabled_item))
        } else {
            addToCartButton.setColor(UIColor.BUY)
            addToCartButton.setEnabled(true)
            addToCartButton.setText(buyButtonText)
        }

        // Get the approprieted image for the sku
        val strSize = context.resources.getDimensionPixelSize(R.dimen.small_product_view_image_size).toString()
        val imageTag = skuSelected?.images?.firstOrNull { !it.ImageTag.isNullOrEmpty() }
        val url = imageTag?.ImageTag?.replace("#width#", strSize)?.replace("#height#", strSize)
        if (!url.isNullOrEmpty()) {
            loadImage(url!!)
        } else {
            // Fallback: loads the first non-empty ImageUrl. If there is none, the image view keeps
            // what it already showed.
            skuSelected?.apply {
                val imageUrl = this.images?.firstOrNull { !it.ImageUrl.isNullOrEmpty() }

                imageUrl?.ImageUrl?.apply { loadImage(this) }
            }
        }


        // Set the price
        if (availableSeller != null && skuSelected != null && skuSelected.isAvailable() && availableSeller.Price != 0f) {
            visible(price)

            price.text = PriceFormatter.format(context, availableSeller.Price)
            // If don't have value its better to hide
            listPrice.text = PriceFormatter.format(context, availableSeller.ListPrice)
            // Example: with ListPrice 12 and Price 10, the struck 12 is shown; when ListPrice is
            // 10 or 0, it is hidden.
            if (availableSeller.ListPrice <= 0 || availableSeller.ListPrice == availableSeller.Price) {
                gone(listPrice)
            } else {
                visible(listPrice)
            }
        }
    }

    fun setProductName(name: String) {
        this.name.text = name
    }

    fun setQuantity(quantity: Int) {
        // Any negative value, such as -1, puts the stepper into its indeterminate state instead of
        // showing a number.
        if (quantity < 0) {
            addToCartQuantityButton.setIndeterminate(true)
        } else {
            addToCartQuantityButton.setQuantity(quantity)
            addToCartQuantityButton.setIndeterminate(false)
        }
    }

    /**
     * Use this method to programmatic set the button text
     */
    fun setButtonText(text: String) {
        buyButtonText = text
        // A disabled button keeps its current text; the new text reaches it when setProduct next
        // enables it.
        if (addToCartButton.isEnabled()) {
            addToCartButton.setText(buyButtonText)
        }
        addToCartQuantityButton.setText(buyButtonText)
    }

    private fun loadImage(url: String) {
        Glide.with(context).load(url)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(image)
    }

    /**
     * If the configured text is missing or empty, the label_buy string is used.
     */
    private fun getDefaultButtonText() = StoreConfig.getString(ConfigurationEnum.buyButtonText)?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.label_buy)

    /**
     * The host implements this to react to taps on the add button and to changes from the quantity
     * stepper.
     */
    interface Listener {
        fun onAddProductClick()

        fun onChangeQuantity(quantity: Int)
    }
}
