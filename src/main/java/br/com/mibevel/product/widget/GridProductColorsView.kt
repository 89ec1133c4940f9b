package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout

import br.com.mibevel.provider.model.Product

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The colors a product comes in, as a row of round swatches on the product tile: one per value
 * of the product's color variation (type 2), showing the image of the first SKU of that color.
 * Hidden when the product has no color variation.
 */
class GridProductColorsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val swatchSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
    private val swatchMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()

    init {
        orientation = HORIZONTAL
    }

    fun setProduct(product: Product) {
        removeAllViews()

        val colorVariation = product.OrderedVarations?.firstOrNull { it.type == 2 }
        if (colorVariation == null) {
            visibility = GONE
            return
        }

        // First SKU of each color value, in SKU order.
        val skuByColor = LinkedHashMap<String, String?>()
        product.skus?.forEach { sku ->
            sku.variations?.get(colorVariation.name)?.firstOrNull()?.let { color ->
                if (!skuByColor.containsKey(color)) {
                    skuByColor[color] = sku.images.firstOrNull()?.getUrl(swatchSize, swatchSize)
                }
            }
        }

        if (skuByColor.isEmpty()) {
            visibility = GONE
            return
        }

        skuByColor.forEach { (color, image) ->
            val swatch = CircleImageView(context)
            swatch.contentDescription = color
            addView(swatch, LayoutParams(swatchSize, swatchSize).apply { marginEnd = swatchMargin })
            if (image != null) {
                Glide.with(swatch).load(image).into(swatch)
            }
        }
        visibility = VISIBLE
    }
}
