/*
 * A cart row view that shows a product's image, name, optional offering line, quantity text and
 * total price. Both typed setCartProduct overloads map their model into
 * MibevelCartProductViewModel. They then hand it to the view-model overload, which does all the
 * rendering. The layout is inflated by an open inflate() in init, and child views are looked up by
 * id right after. hideProductPrice is read on each render, so it must be set before setCartProduct
 * for that render to use it.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

open class MibevelCartProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Filled in init from the inflated layout; each stays null if the layout lacks its id, and
     * every later use goes through ?. so missing views are skipped.
     */
    var productImage: ImageView? = null
    var productName: TextView? = null
    var productOffering: MibevelTextView? = null
    var productTotal: MibevelTextView? = null
    var productQuantityPrice: TextView? = null

    /**
     * When true, the quantity line omits the unit price and productTotal is not written, so it
     * keeps whatever text it already had.
     */
    var hideProductPrice: Boolean = false

    /**
     * The common input for rendering; quantity and price default to 0, giving a zero total.
     */
    data class MibevelCartProductViewModel(
        var image: String? = null,
        var name: String? = null,
        var offering: String? = null,
        var quantity: Int = 0,
        var price: Float = 0.0f
    )

    protected open fun inflate() {
        View.inflate(context, R.layout.widget_mibevel_cart_product_view, this)
    }

    init {
        // Must precede the findViewById calls, otherwise every lookup would find nothing.
        inflate()
        productImage = findViewById(R.id.mibevel_cart_product_image)
        productName = findViewById(R.id.mibevel_cart_product_name)
        productOffering = findViewById(R.id.mibevel_cart_product_offering)
        productTotal = findViewById(R.id.mibevel_cart_product_total)
        productQuantityPrice = findViewById(R.id.mibevel_cart_product_quantity_price)
    }

    @JvmOverloads
    fun setCartProduct(product: CartItem, isGift: Boolean = false) {
        setCartProduct(MibevelCartProductViewModel().apply {
            image = product.image.ImageUrl
            name = product.name

            // Only the first offering is checked, and the offering line is built only when its
            // type equals 1 and at least one bundle exists.
            if (product.offerings != null && product.offerings.size > 0) {
                val offering = product.offerings[0]

                if (offering.type == 1 && product.bundles != null && product.bundles.size > 0) {
                    val bundle = product.bundles[0]

                    // Only the first bundle counts: a price of exactly 0 shows the free label
                    // inside the resume string, any other price is formatted into it.
                    if (bundle.price == 0f) {
                        this.offering = context.resources.getString(R.string.label_offering_in_checkout_resume,
                                context.resources.getString(R.string.label_free))
                    } else {
                        this.offering = context.resources.getString(R.string.label_offering_in_checkout_resume,
                                PriceFormatter.format(context, product.bundles[0].price, true))
                    }
                }
            }

            // Unit price and quantity are copied as-is; the total is computed at render time.
            this.price = product.price
            this.quantity = product.quantity
        }, isGift)
    }


    @JvmOverloads
    fun setCartProduct(product: ProductWithExtendedWarranty, isGift: Boolean = false) {
        setCartProduct(MibevelCartProductViewModel().apply {
            // Uses the first sku and its first seller; empty skus or sellers lists throw
            // IndexOutOfBoundsException.
            val sku = product.skus[0]
            val seller = sku.sellers[0]
            this.quantity = seller.Quantity
            this.price = seller.Price

            this.name = product.name

            if (product.extendedWarranty != null) {
                // A zero-priced warranty shows only its name; otherwise the name is followed by "
                // -" and the formatted warranty price.
                this.offering = if (product.extendedWarranty!!.price == 0f) {
                    product.extendedWarranty?.name
                } else {
                    "${product.extendedWarranty?.name} -${PriceFormatter.format(context, product.extendedWarranty!!.price)}"
                }
            }

            // Throws if the first sku has no images.
            this.image = sku.images[0].ImageUrl
        })
    }


    @JvmOverloads
    open fun setCartProduct(product: MibevelCartProductViewModel, isGift: Boolean = false) {
        productName?.text = product.name
        // The plural form is chosen by the quantity and the quantity is also the format argument.
        val quantityText = context.resources.getQuantityString(R.plurals.orders_product_quantity, product.quantity, product.quantity)
        // Worked example: price 10.5 and quantity 3 give a total of 31.5.
        val total = product.price * product.quantity

        // Quantity 3 with prices shown gives "<quantity text> x <unit price>"; a quantity of 1 or
        // less shows the quantity text alone.
        productQuantityPrice?.text = if (hideProductPrice || product.quantity <= 1) {
            quantityText
        } else {
            "$quantityText x ${PriceFormatter.format(context, product.price, true)}"
        }

        if(!hideProductPrice) {
            productTotal?.text = PriceFormatter.format(context, total, true)
        }
        // A null or empty offering makes the view invisible, which keeps its layout space.
        if (product.offering != null && product.offering!!.isNotEmpty()) {
            productOffering?.text = product.offering
            productOffering?.visible()
        } else {
            productOffering?.invisible()
        }

        // With a null or empty image the image view is left untouched; otherwise Glide loads the
        // URL and shows the placeholder drawable until it arrives.
        if (product.image != null && product.image!!.isNotEmpty()) {
            productImage?.let {
                Glide.with(context).load(product.image)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(it)
            }
        }
    }

}
