/*
 * Renders one selectable gift row. Init inflates the layout and, when the store configuration flag
 * is on, gives the parent a dashed background. setGiftItem copies a CartItem's selection, name and
 * image into the child views, loading the image with Glide or falling back to a placeholder.
 * Callers drive and watch the checkbox only through setChecked and setOnCheckedChangeListener,
 * never through the child views directly.
 */
package br.com.mibevel.gift.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.gift.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SelectableGiftView : FrameLayout {

    /**
     * Found on first access, which comes after init has inflated the layout into this view, so the
     * lookup finds the child.
     */
    private val title: TextView by lazy { findViewById<TextView>(R.id.selectable_gift_title) }
    private val image: ImageView by lazy { findViewById<ImageView>(R.id.selectable_gift_image) }
    private val check: MibevelCheckBox by lazy { findViewById<MibevelCheckBox>(R.id.selectable_gift_check) }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, def: Int) : super(context, attrs, def)

    /**
     * Runs for every constructor after its super call, so each construction path inflates the same
     * layout.
     */
    init {
        View.inflate(context, R.layout.widget_selectable_gift, this)
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.showDashedStrokeInGift))
            findViewById<View>(R.id.selectable_gift_parent).background = DashedBackgroundDrawable(context)
    }

    fun setGiftItem(item: CartItem) {

        check.isChecked = item.isSelected

        title.text = item.name
        // Null when the item has no image; both null and empty URLs show the placeholder.
        val imageUrl = item.image?.getUrl(40.px, 40.px)
        if (imageUrl.isNullOrEmpty()) {
            image.setImageResource(R.drawable.placeholder)
        } else {
            Glide
                    .with(context)
                    .load(imageUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(image)
        }
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        check.setOnCheckedChangeListener(listener)
    }

    fun setChecked(checked: Boolean) {
        check.isChecked = checked
    }
}
