/*
 * Shows a gift that comes with a product. The constructor inflates the gift layout into this frame
 * and, if the store configuration flag is on, gives the container a dashed background. That flag
 * is read only once, when the view is built. setProductGift then fills in the description text and
 * loads the gift image with Glide, showing a placeholder until it arrives.
 */
package br.com.mibevel.product.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The only constructor takes just a context, so this view is built in code and the lint warning
 * about constructors for XML inflation is suppressed.
 */
@SuppressLint("ViewConstructor")
class MibevelProductGift(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.widget_mibevel_product_gift, this)

        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.showDashedStrokeInGift)) {
            val linearLayout = findViewById<LinearLayout>(R.id.product_gift_container)
            linearLayout.background = DashedBackgroundDrawable(context)
        }
    }

    fun setProductGift(productGift: ProductGift) {
        findViewById<TextView>(R.id.product_gift_description).text = productGift.description

        Glide.with(context)
                .load(productGift.image)
                .apply(RequestOptions()
                        .placeholder(R.drawable.placeholder))
                .into(findViewById<ImageView>(R.id.product_gift_image))
    }

}
